/*
 * One serializable sales report row; when discountTotal or units is missing from the input, it
 * defaults to zero.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SalesReportRow(
    val key: String,
    val label: String,
    val salesCount: Int,
    val revenue: Long,
    val discountTotal: Long = 0,
    val units: Int = 0,
)
