package il.co.elravio.amalim.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated("androidx.room.RoomProcessor")
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PendingStockDao_Impl(
  __db: RoomDatabase,
) : PendingStockDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfPendingStockEntity: EntityUpsertAdapter<PendingStockEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfPendingStockEntity = EntityUpsertAdapter<PendingStockEntity>(object : EntityInsertAdapter<PendingStockEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `pending_stock` (`outboxId`,`branchId`,`productId`,`delta`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PendingStockEntity) {
        statement.bindText(1, entity.outboxId)
        statement.bindText(2, entity.branchId)
        statement.bindText(3, entity.productId)
        statement.bindLong(4, entity.delta.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<PendingStockEntity>() {
      protected override fun createQuery(): String = "UPDATE `pending_stock` SET `outboxId` = ?,`branchId` = ?,`productId` = ?,`delta` = ? WHERE `outboxId` = ? AND `branchId` = ? AND `productId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PendingStockEntity) {
        statement.bindText(1, entity.outboxId)
        statement.bindText(2, entity.branchId)
        statement.bindText(3, entity.productId)
        statement.bindLong(4, entity.delta.toLong())
        statement.bindText(5, entity.outboxId)
        statement.bindText(6, entity.branchId)
        statement.bindText(7, entity.productId)
      }
    })
  }

  public override suspend fun insertAll(rows: List<PendingStockEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPendingStockEntity.upsert(_connection, rows)
  }

  public override suspend fun deleteOf(outboxId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_stock WHERE outboxId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, outboxId)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
