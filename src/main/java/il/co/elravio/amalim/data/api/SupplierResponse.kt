/*
 * Wraps one SupplierDto under a supplier key for kotlinx serialization.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SupplierResponse(
    val supplier: SupplierDto,
)
