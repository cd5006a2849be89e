/*
 * Serializable request body holding a new user's username, display name, pin, branch and manager
 * flag.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UserCreateRequest(
    val username: String,
    val displayName: String,
    val pin: String,
    val branchId: String,
    val isManager: Boolean
)
