/*
 * Serializable preorder patch body; all four fields are nullable and default to null.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable data class PreorderPatchRequest(
    val lines: List<SaleLineInput>? = null,
    val pickupDate: String? = null,
    val note: String? = null,
    val customerId: String? = null,
)
