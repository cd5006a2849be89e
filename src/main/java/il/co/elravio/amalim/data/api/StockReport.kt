/*
 * Serializable stock report holding its rows, plus optional totals kept as untyped JSON that
 * defaults to null when absent.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class StockReport(
    val rows: List<StockReportRow>,
    val totals: JsonElement? = null,
)
