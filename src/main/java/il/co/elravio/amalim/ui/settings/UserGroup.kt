package il.co.elravio.amalim.ui.settings

import il.co.elravio.amalim.data.api.UserAdminDto

/**
 * One branch's section of the Users list.
 */
data class UserGroup(
    val branchId: String,
    val branchName: String?,
    val users: List<UserAdminDto>,
)
