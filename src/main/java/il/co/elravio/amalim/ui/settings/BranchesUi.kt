package il.co.elravio.amalim.ui.settings

import il.co.elravio.amalim.data.api.BranchDto
import il.co.elravio.amalim.ui.components.Load

/** State of the branches screen. */
data class BranchesUi(
    val load: Load<List<BranchDto>> = Load.Loading,
    val dialog: BranchDialog? = null,
    /** Id of the branch an operation is currently running for, if any. */
    val busyId: String? = null,
    /** String-res id of an error to show, if any. */
    val errorRes: Int? = null,
)
