package il.co.elravio.amalim.ui.preorders

import androidx.annotation.StringRes
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.components.Load

/**
 * State of the single pre-order screen; `dialog` defaults to None and `load` starts as Loading.
 */
data class PreorderUi(
    val load: Load<PreorderDto> = Load.Loading,
    val busy: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val dialog: PreorderDialog = PreorderDialog.None,
)
