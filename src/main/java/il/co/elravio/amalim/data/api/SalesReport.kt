/*
 * Serializable sales report that holds only a list of report rows.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Unlike SaleResponse's lists, rows has no default, so decoded input must include it.
 */
@Serializable data class SalesReport(val rows: List<SalesReportRow>)
