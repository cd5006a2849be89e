/*
 * Serializable error body. Every field defaults to null, so keys missing from the input still
 * decode.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val error: String? = null,
    val code: String? = null,
    val message: String? = null,
)
