/*
 * Serializable collect reply with a sale and a preorder; stock and warnings default to empty lists
 * if absent.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CollectResponse(
    val sale: SaleDto,
    val preorder: PreorderDto,
    val stock: List<StockRowDto> = emptyList(),
    val warnings: List<StockWarning> = emptyList(),
)
