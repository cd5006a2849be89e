/*
 * Serializable wrapper holding the single token string of a response.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(
    val token: String
)
