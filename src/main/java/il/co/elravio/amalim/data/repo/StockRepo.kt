/*
 * Sends stock adjustments and transfers between branches to the API, then refreshes the catalog so
 * local stock follows the server. The history queries pass straight through and return only the
 * list from each response.
 */
package il.co.elravio.amalim.data.repo

import il.co.elravio.amalim.data.api.AdjustLine
import il.co.elravio.amalim.data.api.AdjustRequest
import il.co.elravio.amalim.data.api.ApiClient
import il.co.elravio.amalim.data.api.MovementDto
import il.co.elravio.amalim.data.api.QtyLineDto
import il.co.elravio.amalim.data.api.TransferDto
import il.co.elravio.amalim.data.api.TransferRequest
import il.co.elravio.amalim.data.api.TransferResponse

class StockRepo(private val api: ApiClient, private val catalog: CatalogRepo) {

    /** Adjusts stock at a branch for the given reason. */
    suspend fun adjust(branchId: String, reason: String, note: String?, lines: List<AdjustLine>) {
        // If this call throws, the catalog refresh below is skipped.
        api.adjust(AdjustRequest(branchId, reason, note, lines))
        // stock changed → refresh the local catalog
        catalog.refreshQuietly()
    }

    suspend fun transfer(
        fromBranchId: String,
        toBranchId: String,
        note: String?,
        lines: List<QtyLineDto>
    ): TransferResponse {
        // The response is kept in res so the catalog refresh can finish before it is returned.
        val res = api.transfer(TransferRequest(fromBranchId, toBranchId, note, lines))
        catalog.refreshQuietly()
        return res
    }

    /**
     * Null bounds are passed to the API unchanged.
     */
    suspend fun movements(
        branchId: String,
        productId: String,
        from: String? = null,
        to: String? = null
    ): List<MovementDto> = api.movements(branchId, productId, from, to).movements

    suspend fun transfers(
        branchId: String,
        from: String? = null,
        to: String? = null
    ): List<TransferDto> = api.transfers(branchId, from, to).transfers
}
