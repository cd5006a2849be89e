package il.co.elravio.amalim.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * The queue of sales waiting for the server. A row is `pending` until delivered (then deleted) or
 * rejected for good (`failed`, with the reason in lastError).
 */
@Dao
interface OutboxDao {
    @Insert
    suspend fun insert(row: OutboxEntity)

    /** Every row of a branch, pending and failed, oldest first. */
    @Query("SELECT * FROM outbox WHERE branchId = :branchId ORDER BY createdAtMillis")
    fun ofBranch(branchId: String): Flow<List<OutboxEntity>>

    /** Emits null once the row is gone, i.e. delivered or discarded. */
    @Query("SELECT * FROM outbox WHERE id = :id")
    fun byIdFlow(id: String): Flow<OutboxEntity?>

    @Query("SELECT * FROM outbox ORDER BY createdAtMillis")
    fun all(): Flow<List<OutboxEntity>>

    @Query("SELECT COUNT(*) FROM outbox WHERE state = 'pending'")
    fun pendingCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM outbox WHERE state = 'failed'")
    fun failedCount(): Flow<Int>

    /** Only pending rows count: failed ones wait for the user, not for the drain. */
    @Query("SELECT COUNT(*) FROM outbox WHERE state = 'pending'")
    suspend fun pendingCountOnce(): Int

    /** Puts a failed row back in line with a clean slate. */
    @Query("UPDATE outbox SET state = 'pending', attempts = 0, lastError = NULL WHERE id = :id")
    suspend fun requeue(id: String)

    @Query("DELETE FROM outbox WHERE id = :id")
    suspend fun delete(id: String)

    /** The user's oldest pending rows, in the order they were sold. */
    @Query("SELECT * FROM outbox WHERE state = 'pending' AND userId = :userId ORDER BY createdAtMillis LIMIT :limit")
    suspend fun nextPending(userId: String, limit: Int): List<OutboxEntity>

    @Query("UPDATE outbox SET state = 'failed', attempts = attempts + 1, lastError = :reason, lastAttemptAt = :at WHERE id = :id")
    suspend fun markFailed(id: String, reason: String, at: String)

    /** The row stays pending; the attempt and its error are recorded. */
    @Query("UPDATE outbox SET attempts = attempts + 1, lastError = :error, lastAttemptAt = :at WHERE id = :id")
    suspend fun markRetry(id: String, error: String?, at: String)
}
