/*
 * Serializable user record with id, names, manager flag and branch, where branchName falls back to
 * null when the decoded input omits it.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: String,
    val username: String,
    val displayName: String,
    val isManager: Boolean,
    val branchId: String,
    val branchName: String? = null
)
