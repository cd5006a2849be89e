/*
 * Serializable report wrapping the list of supplier debt rows.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class DebtsReport(val rows: List<DebtRow>)
