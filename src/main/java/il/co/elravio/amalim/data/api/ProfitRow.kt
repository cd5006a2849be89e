/*
 * Holds one serializable row of units, revenue, cogs and gross profit for a key.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Every field but marginPct is required when decoding; marginPct falls back to 0.0.
 */
@Serializable
data class ProfitRow(
    val key: String,
    val label: String,
    val units: Int,
    val revenue: Long,
    val cogs: Long,
    val grossProfit: Long,
    val marginPct: Double = 0.0,
)
