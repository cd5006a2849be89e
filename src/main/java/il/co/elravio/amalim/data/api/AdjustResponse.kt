/*
 * Serializable payload whose only field, stock, is a list of StockRowDto rows.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AdjustResponse(
    val stock: List<StockRowDto>,
)
