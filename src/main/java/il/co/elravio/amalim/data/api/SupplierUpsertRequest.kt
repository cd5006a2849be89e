/*
 * Holds supplier fields that all default to null, so any subset can be built or decoded.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SupplierUpsertRequest(
    val name: String? = null,
    val phone: String? = null,
    val notes: String? = null,
    val isActive: Boolean? = null,
)
