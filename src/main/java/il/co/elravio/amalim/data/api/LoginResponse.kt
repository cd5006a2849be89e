/*
 * Login reply holding a token and a UserDto; decoding requires both fields.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(val token: String, val user: UserDto)
