/*
 * Room access that saves and removes pending stock rows for each outbox entry.
 */
package il.co.elravio.amalim.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface PendingStockDao {
    /**
     * A row whose key already exists is updated instead of added again.
     */
    @Upsert
    suspend fun insertAll(rows: List<PendingStockEntity>)

    @Query("DELETE FROM pending_stock WHERE outboxId = :outboxId")
    suspend fun deleteOf(outboxId: String)
}
