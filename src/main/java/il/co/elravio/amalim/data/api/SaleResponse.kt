package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/** Response carrying a sale, its stock rows, and any stock warnings. */
@Serializable
data class SaleResponse(
    val sale: SaleDto,
    val stock: List<StockRowDto> = emptyList(),
    val warnings: List<StockWarning> = emptyList(),
)
