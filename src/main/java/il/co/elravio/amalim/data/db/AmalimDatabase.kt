/*
 * Declares the app's Room database at schema version 1 over nine entity tables, with one abstract
 * accessor per DAO; AmalimDatabase_Impl supplies the concrete class that implements these
 * accessors and the schema.
 */
package il.co.elravio.amalim.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The single Room database (catalog cache + stock levels + customers + outbox + pending-stock + kv).
 * Schema changes wipe the local data via [fallbackToDestructiveMigration].
 */
@Database(
    entities = [
        BranchEntity::class,
        ProductEntity::class,
        SetComponentEntity::class,
        StockLevelEntity::class,
        SupplierEntity::class,
        CustomerEntity::class,
        OutboxEntity::class,
        PendingStockEntity::class,
        KvEntity::class,
    ],
    version = 1,
    exportSchema = true,
)
abstract class AmalimDatabase : RoomDatabase() {
    abstract fun catalog(): CatalogDao
    abstract fun customers(): CustomerDao
    abstract fun outbox(): OutboxDao
    abstract fun pendingStock(): PendingStockDao
    abstract fun kv(): KvDao

    companion object {
        private const val NAME = "amalim.db"

        /**
         * Each call builds a new instance over the same amalim.db file, so the caller must keep
         * one and share it rather than reopen it per use.
         */
        fun open(context: Context): AmalimDatabase =
            Room.databaseBuilder(context, AmalimDatabase::class.java, NAME)
                .fallbackToDestructiveMigration()
                .build()
    }
}
