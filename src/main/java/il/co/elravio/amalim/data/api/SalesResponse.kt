/*
 * A serializable wrapper whose only field, sales, holds a list of SaleDto entries.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SalesResponse(
    val sales: List<SaleDto>,
)
