package il.co.elravio.amalim.data.outbox

import androidx.room.withTransaction
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.data.api.ApiClient
import il.co.elravio.amalim.data.api.ApiException
import il.co.elravio.amalim.data.api.SaleRequest
import il.co.elravio.amalim.data.db.AmalimDatabase
import il.co.elravio.amalim.data.session.SessionStore
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * Delivers the offline outbox to the server.
 *
 *  - Items are fetched in batches of 20; one permanent failure does not block
 *    the remaining items in the same batch.
 *  - A retryable error (network or a retryable API error) records the error on
 *    the item and stops the drain until the next trigger.
 *  - A permanent HTTP error parks the item (`failed` + reason) so it never
 *    blocks the queue and never loops forever.
 *  - HTTP 401 pauses the whole drain; the item stays in the outbox.
 *
 * The drain replays the payload JSON captured when the item was enqueued.
 */
class OutboxDrain(
    private val db: AmalimDatabase,
    private val api: ApiClient,
    private val session: SessionStore,
    private val json: Json,
    private val onDelivered: suspend () -> Unit,
) {
    /**
     * Serializes overlapping drain calls so the same outbox item is never sent by two drains at
     * once.
     */
    private val lock = Mutex()
    private val _status = MutableStateFlow(DrainStatus())
    val status: StateFlow<DrainStatus> = _status

    /**
     * Sends pending items until the queue is empty or a blocking condition
     * halts delivery. Delivery failures are persisted on the item and
     * mirrored into [status]. Returns true once the outbox is empty.
     */
    suspend fun drainNow(): Boolean = lock.withLock {
        // With no signed-in user there is nothing to send for, so the call reports the outbox as
        // empty.
        val userSession = session.sessionOnce() ?: return true
        var delivered = 0
        var blocked = false

        loop@ while (true) {
            // Each pass re-reads from the store rather than paging by offset, so items already
            // deleted or parked in earlier passes drop out of later batches.
            val batch = db.outbox().nextPending(userSession.userId, limit = 20)
            if (batch.isEmpty()) break

            _status.value = _status.value.copy(phase = DrainPhase.Sending)
            for (item in batch) {
                val request = runCatching {
                    json.decodeFromString<SaleRequest>(item.payloadJson)
                }.getOrNull()
                if (request == null) {
                    // Corrupt payload can never be sent — park it.
                    db.outbox().markFailed(item.id, "corrupt payload", Dates.nowIso())
                    continue
                }
                try {
                    api.createSale(request)
                    // Server accepted the sale: drop the item and its pending
                    // stock entries in one unit.
                    db.withTransaction {
                        db.outbox().delete(item.id)
                        db.pendingStock().deleteOf(item.id)
                    }
                    delivered++
                } catch (e: ApiException) {
                    when {
                        // Unauthorized: pause the whole drain; the item stays queued.
                        e.status == 401 -> {
                            // The item is not marked, so its retry state is left as it was, and
                            // status keeps its current phase.
                            blocked = true
                            break@loop
                        }
                        e.retryable -> {
                            db.outbox().markRetry(item.id, e.message, Dates.nowIso())
                            // The last success time is carried over so the UI can still show when
                            // delivery last worked.
                            _status.value = DrainStatus(DrainPhase.Error, e.message, _status.value.lastOkAt)
                            blocked = true
                            break@loop
                        }
                        else -> {
                            // Permanent rejection: park it so it never blocks the queue.
                            db.outbox().markFailed(item.id, e.message ?: "HTTP ${e.status}", Dates.nowIso())
                        }
                    }
                } catch (e: IOException) {
                    db.outbox().markRetry(item.id, e.message, Dates.nowIso())
                    _status.value = DrainStatus(DrainPhase.Error, e.message, _status.value.lastOkAt)
                    blocked = true
                    break@loop
                }
            }
            // A short batch means the queue has been fully read.
            if (batch.size < 20) break
        }

        // The callback fires once per drain, not once per delivered item.
        if (delivered > 0) {
            runCatching { onDelivered() } // a failing callback does not affect the drain result
        }
        // Counted after the loop, so items left behind by a blocking error keep the result false.
        val remaining = db.outbox().pendingCountOnce()
        // A blocked drain keeps its Error or current phase instead of being reset to Idle here.
        if (!blocked) {
            // The last success time only advances when at least one item was delivered during this
            // drain.
            _status.value = DrainStatus(DrainPhase.Idle, null, if (delivered > 0) System.currentTimeMillis() else _status.value.lastOkAt)
        }
        remaining == 0
    }
}
