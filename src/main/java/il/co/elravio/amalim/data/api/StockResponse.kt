/*
 * Serializable stock payload holding a list of rows, with branchId defaulting to null when absent.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class StockResponse(
    val branchId: String? = null,
    val rows: List<StockRowDto>,
)
