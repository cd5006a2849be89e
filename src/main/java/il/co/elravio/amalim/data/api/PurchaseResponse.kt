package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/** The recorded purchase together with the stock rows returned alongside it. */
@Serializable
data class PurchaseResponse(
    val purchase: PurchaseDto,
    val stock: List<StockRowDto> = emptyList(),
    /** Warnings returned with the purchase; empty when the response carries none. */
    val warnings: List<StockWarning> = emptyList(),
)
