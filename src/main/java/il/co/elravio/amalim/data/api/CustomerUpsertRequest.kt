/*
 * Serializable customer request body; name, phone and notes are all optional and default to null
 * when omitted.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CustomerUpsertRequest(
    val name: String? = null,
    val phone: String? = null,
    val notes: String? = null,
)
