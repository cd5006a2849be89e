/*
 * Serializable wrapper that reads one SupplierPaymentDto from the payment field.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable data class SupplierPaymentResponse(val payment: SupplierPaymentDto)
