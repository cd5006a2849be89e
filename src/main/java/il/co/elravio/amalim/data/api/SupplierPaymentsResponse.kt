/*
 * Serializable wrapper that reads a list of SupplierPaymentDto from the payments field.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable data class SupplierPaymentsResponse(val payments: List<SupplierPaymentDto>)
