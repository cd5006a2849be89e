package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/** Sales totals for one date, broken down by method and by user. */
@Serializable
data class DailyReport(
    val date: String,
    val branchId: String? = null,
    val salesCount: Int,
    val revenue: Long,
    val discountTotal: Long = 0,
    val voidedCount: Int = 0,
    val byMethod: List<MethodAmount> = emptyList(),
    val byUser: List<UserSales> = emptyList(),
)
