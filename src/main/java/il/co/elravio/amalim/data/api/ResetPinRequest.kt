/*
 * A serializable payload whose only field is the new PIN, kept as a string.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ResetPinRequest(
    val newPin: String,
)
