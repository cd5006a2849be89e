package il.co.elravio.amalim.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A pending offline mutation.
 * The payload json holds the sync operation to send for this entry.
 */
@Entity(tableName = "outbox")
data class OutboxEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val branchId: String,
    val payloadJson: String,
    val summary: String,                        // short text for display
    val state: String = "pending",
    val attempts: Int = 0,
    val lastError: String? = null,
    val lastAttemptAt: String? = null,
    val createdAtMillis: Long = System.currentTimeMillis(),
)
