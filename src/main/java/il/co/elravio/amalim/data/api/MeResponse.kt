/*
 * Reply carrying a UserDto and an optional serverTime, which decodes to null when absent.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(val user: UserDto, val serverTime: String? = null)
