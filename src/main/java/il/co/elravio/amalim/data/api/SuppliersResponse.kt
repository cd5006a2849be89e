/*
 * Wraps a list of SupplierDto under a suppliers key for serialization.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SuppliersResponse(
    val suppliers: List<SupplierDto>,
)
