/*
 * Describes one sale in serialized form: status, money totals as Long values, optional links,
 * timestamps as strings, and nested line and payment lists.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be missing from input, decoding as null or empty lists.
 */
@Serializable
data class SaleDto(
    val id: String, val clientSaleId: String, val branchId: String,
    val userId: String, val customerId: String? = null, val preorderId: String? = null,
    val status: String, val listTotal: Long, val discountTotal: Long, val total: Long,
    val note: String? = null, val soldAt: String, val voidedAt: String? = null,
    val voidReason: String? = null,
    val lines: List<SaleLineDto> = emptyList(), val payments: List<PaymentDto> = emptyList(),
)
