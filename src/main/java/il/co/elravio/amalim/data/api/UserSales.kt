package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/** Sales stats per user */
@Serializable
data class UserSales(
    val userId: String,
    val displayName: String,
    val salesCount: Int,
    val revenue: Long
)
