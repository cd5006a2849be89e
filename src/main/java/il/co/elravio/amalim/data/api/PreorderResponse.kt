package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/** The preorder header plus its reserved lines. */
@Serializable
data class PreorderResponse(
    val preorder: PreorderDto,
    val reserved: List<StockRowDto> = emptyList(),
)
