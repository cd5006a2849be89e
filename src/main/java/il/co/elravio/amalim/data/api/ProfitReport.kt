/*
 * Serializable profit report wrapping profit rows; rows has no default, so decoding fails when it
 * is missing.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ProfitReport(val rows: List<ProfitRow>)
