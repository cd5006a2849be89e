package il.co.elravio.amalim.data.db

import androidx.room.Entity

/** Confirmed stock level for a product in a branch. */
@Entity(tableName = "stock_levels", primaryKeys = ["branchId", "productId"])
data class StockLevelEntity(
    val branchId: String,
    val productId: String,
    val qty: Int,
    val reservedQty: Int,
)
