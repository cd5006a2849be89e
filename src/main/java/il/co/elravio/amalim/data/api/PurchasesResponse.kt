/*
 * Wraps a list of purchases in one serializable object with a single purchases field.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PurchasesResponse(
    val purchases: List<PurchaseDto>,
)
