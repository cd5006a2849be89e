package il.co.elravio.amalim.ui.home

import il.co.elravio.amalim.data.api.SaleRequest
import il.co.elravio.amalim.data.db.OutboxEntity
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Money totals are Long, so a sum of many lines does not overflow Int.
 */
object QueuedSales {
    /** שווי מכירה — סכום כמות כפול מחיר יחידה לכל שורה. */
    fun totalOf(request: SaleRequest): Long = request.lines.sumOf { it.qty * it.unitPrice }

    /** סך הכל בתור השליחה — שורה שלא נפרסת נספרת כאפס. */
    fun sum(rows: List<OutboxEntity>, json: Json): Long =
        rows.sumOf { row ->
            runCatching {
                // A payload that fails to decode adds zero instead of failing the whole total; two
                // lines of qty 2 at 500 give 2000.
                totalOf(json.decodeFromString<SaleRequest>(row.payloadJson))
            }.getOrDefault(0L)
        }
}
