package il.co.elravio.amalim.data.repo

import androidx.room.withTransaction
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.QtyLine
import il.co.elravio.amalim.core.SetComponent
import il.co.elravio.amalim.core.SetMath
import il.co.elravio.amalim.data.api.ApiClient
import il.co.elravio.amalim.data.api.SaleDto
import il.co.elravio.amalim.data.api.SaleRequest
import il.co.elravio.amalim.data.db.AmalimDatabase
import il.co.elravio.amalim.data.db.OutboxEntity
import il.co.elravio.amalim.data.db.PendingStockEntity
import il.co.elravio.amalim.data.session.SessionStore
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

/**
 * Writes. Enqueue-first: a sale is committed to the local [OutboxEntity] and its
 * optimistic stock deltas in ONE transaction, then the drain is poked.
 *
 * The payload is frozen at enqueue time (`sold_at` stamped then).
 */
class SalesRepo(
    private val db: AmalimDatabase,
    private val api: ApiClient,
    private val session: SessionStore,
    private val json: Json,
    private val catalog: CatalogRepo,
    /** Wakes the drain. */
    private val requestDrain: () -> Unit,
) {

    /** Outbox write. Returns once the sale is stored locally. */
    suspend fun enqueue(draft: SaleDraft) {
        // Enqueue fails before anything is written when there is no session, because every outbox
        // row needs a userId.
        val me = session.sessionOnce() ?: error("no session")

        // The payload is built and serialized once, here, so sold_at is the enqueue time and not
        // the time the drain finally sends it.
        val request = SaleRequest(
            clientSaleId = draft.clientSaleId,
            branchId = draft.branchId,
            customerId = draft.customerId,
            soldAt = Dates.nowIso(),
            note = draft.note,
            lines = draft.lines,
            payments = draft.payments,
        )

        // Optimistic tally: expand sold lines (sets into components) into negative stock deltas.
        val components = db.catalog().componentsOnce()
            .map { SetComponent(it.setId, it.componentId, it.qty) }
        // With sign = -1, sets are expanded into their components and every quantity becomes a
        // negative delta, so selling 2 of a set holding 3 of a component gives that component -6.
        val deltas = SetMath.expand(
            draft.lines.map { QtyLine(it.productId, it.qty) },
            components,
            sign = -1,
        )

        // Both writes share one transaction, so a crash can never leave an outbox row without its
        // stock deltas, or deltas with no row to undo them.
        db.withTransaction {
            db.outbox().insert(
                OutboxEntity(
                    id = draft.clientSaleId,
                    userId = me.userId,
                    branchId = draft.branchId,
                    payloadJson = json.encodeToString(SaleRequest.serializer(), request),
                    summary = draft.summary,
                ),
            )
            // One delta row is stored per product, each keyed by clientSaleId so they can be
            // removed together with their sale.
            db.pendingStock().insertAll(deltas.map { (productId, delta) ->
                PendingStockEntity(
                    outboxId = draft.clientSaleId,
                    branchId = draft.branchId,
                    productId = productId,
                    delta = delta,
                )
            })
        }

        // The drain is poked only after the commit, so it never sees a half-written sale.
        requestDrain()
    }

    /** Queued rows for a branch. */
    fun queued(branchId: String): Flow<List<OutboxEntity>> = db.outbox().ofBranch(branchId)

    /** One queued row, reactively; null once it is delivered (deleted). */
    fun queuedRow(clientSaleId: String): Flow<OutboxEntity?> = db.outbox().byIdFlow(clientSaleId)

    /** Every queued row, any branch. */
    fun allQueued(): Flow<List<OutboxEntity>> = db.outbox().all()

    fun pendingCount(): Flow<Int> = db.outbox().pendingCount()
    fun failedCount(): Flow<Int> = db.outbox().failedCount()

    /** Put a row back in line and wake the drain. */
    suspend fun requeue(clientSaleId: String) { db.outbox().requeue(clientSaleId); requestDrain() }

    /**
     * Abandon a queued sale entirely. Deletes the outbox row AND its
     * optimistic deltas in one transaction — otherwise discarding the sale while
     * its pending delta rows remained would leave the local count drifted.
     */
    suspend fun discardQueued(clientSaleId: String) {
        // Deleting the deltas together with the row means a discarded sale stops lowering the
        // local stock count.
        db.withTransaction {
            db.outbox().delete(clientSaleId)
            db.pendingStock().deleteOf(clientSaleId)
        }
    }

    /** Sales the server has for a branch on a date. */
    suspend fun salesOf(date: String, branchId: String): List<SaleDto> =
        api.sales(branchId, date).sales

    /** One sale from the server. */
    suspend fun sale(id: String): SaleDto = api.sale(id).sale

    /** Void a sale; on success refresh the catalog snapshot. */
    suspend fun voidSale(id: String, reason: String): SaleDto {
        // The catalog is refreshed only after the void call returns, so a failed void throws and
        // skips the refresh.
        val sale = api.voidSale(id, reason).sale
        catalog.refreshQuietly()
        return sale
    }
}
