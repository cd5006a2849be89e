package il.co.elravio.amalim.data.db

import androidx.room.Entity

/** Optimistic stock effects of pending (not-yet-synced) transactions. */
@Entity(tableName = "pending_stock", primaryKeys = ["outboxId", "branchId", "productId"])
data class PendingStockEntity(
    val outboxId: String,
    val branchId: String,
    val productId: String,
    val delta: Int,
)
