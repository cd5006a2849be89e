/*
 * Serializable wrapper holding a single UserAdminDto under the JSON key "user".
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UserResponse(
    val user: UserAdminDto,
)
