/*
 * Serializable transfer result where the transfer is required, and stock rows and warnings become
 * empty lists when absent.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TransferResponse(
    val transfer: TransferDto,
    val stock: List<StockRowDto> = emptyList(),
    val warnings: List<StockWarning> = emptyList(),
)
