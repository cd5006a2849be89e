package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * A recorded payment to a supplier: the stored form of [SupplierPaymentRequest].
 */
@Serializable
data class SupplierPaymentDto(
    val id: String,
    val supplierId: String,
    val amount: Long,
    val method: String,
    val paidAt: String? = null,
    val note: String? = null,
)
