/*
 * Serializable stock report row for one product at one branch; reserved, avgCost and value default
 * to zero when absent from the input.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class StockReportRow(
    val branchId: String,
    val productId: String,
    val qty: Int,
    val reserved: Int = 0,
    val avgCost: Long = 0,
    val value: Long = 0,
)
