/*
 * Room access to the customers table: REPLACE upserts, id lookups as suspend or Flow, and lists
 * capped at the 30 newest by firstSeenAt.
 */
package il.co.elravio.amalim.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: CustomerEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(rows: List<CustomerEntity>)

    @Query("SELECT * FROM customers ORDER BY firstSeenAt DESC LIMIT 30")
    fun recent(): Flow<List<CustomerEntity>>

    /**
     * Substring match on phone or name; an empty q matches every row, and % or _ inside q act as
     * wildcards.
     */
    @Query(
        """SELECT * FROM customers
           WHERE phone LIKE '%' || :q || '%' OR name LIKE '%' || :q || '%'
           ORDER BY firstSeenAt DESC LIMIT 30""",
    )
    fun search(q: String): Flow<List<CustomerEntity>>

    @Query("SELECT * FROM customers WHERE id = :id")
    suspend fun byId(id: String): CustomerEntity?

    @Query("SELECT * FROM customers WHERE id = :id")
    fun byIdFlow(id: String): Flow<CustomerEntity?>
}
