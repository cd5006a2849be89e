/*
 * Runs the outbox queue on the outbox table through Room. insert adds a sale row and aborts on a
 * constraint clash instead of replacing; markRetry records a failed attempt while the row stays
 * pending, markFailed sets it to failed, requeue puts a row back to pending with zero attempts,
 * and delete removes it. Each write runs in a transaction, one-shot reads run read-only, and the
 * flow methods run their query again whenever the outbox table changes, so list, count and
 * single-row views follow every write. Rows are mapped from all ten columns in OutboxEntity's
 * order, with NULL lastError and lastAttemptAt becoming null.
 */
package il.co.elravio.amalim.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class OutboxDao_Impl(
  __db: RoomDatabase,
) : OutboxDao {
  /**
   * Shared by every method; performSuspending and createFlow take their connection from it.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and used only by insert.
   */
  private val __insertAdapterOfOutboxEntity: EntityInsertAdapter<OutboxEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfOutboxEntity = object : EntityInsertAdapter<OutboxEntity>() {
      // OR ABORT makes a row that breaks a table constraint throw and leaves the table as it was,
      // unlike the REPLACE rule used for customers; the ten columns are bound 1 to 10 below in
      // this order.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `outbox` (`id`,`userId`,`branchId`,`payloadJson`,`summary`,`state`,`attempts`,`lastError`,`lastAttemptAt`,`createdAtMillis`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // attempts is widened from Int to Long for bindLong; lastError and lastAttemptAt are the
      // only columns that may be bound as NULL.
      protected override fun bind(statement: SQLiteStatement, entity: OutboxEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.branchId)
        statement.bindText(4, entity.payloadJson)
        statement.bindText(5, entity.summary)
        statement.bindText(6, entity.state)
        statement.bindLong(7, entity.attempts.toLong())
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLastError)
        }
        val _tmpLastAttemptAt: String? = entity.lastAttemptAt
        if (_tmpLastAttemptAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLastAttemptAt)
        }
        statement.bindLong(10, entity.createdAtMillis)
      }
    }
  }

  /**
   * One write transaction per inserted row.
   */
  public override suspend fun insert(row: OutboxEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOutboxEntity.insert(_connection, row)
  }

  /**
   * One branch's rows of every state, oldest createdAtMillis first; rows with equal times come in
   * no set order.
   */
  public override fun ofBranch(branchId: String): Flow<List<OutboxEntity>> {
    val _sql: String = "SELECT * FROM outbox WHERE branchId = ? ORDER BY createdAtMillis"
    // Runs again after any write to outbox, including writes to other branches' rows.
    return createFlow(__db, false, arrayOf("outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, branchId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpAttempts: Int
          // SQLite returns integers as Long; attempts is narrowed with toInt to match the entity.
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpLastAttemptAt: String?
          if (_stmt.isNull(_columnIndexOfLastAttemptAt)) {
            _tmpLastAttemptAt = null
          } else {
            _tmpLastAttemptAt = _stmt.getText(_columnIndexOfLastAttemptAt)
          }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          // Arguments are positional and must follow OutboxEntity's constructor order.
          _item = OutboxEntity(_tmpId,_tmpUserId,_tmpBranchId,_tmpPayloadJson,_tmpSummary,_tmpState,_tmpAttempts,_tmpLastError,_tmpLastAttemptAt,_tmpCreatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally even if a getter throws.
        _stmt.close()
      }
    }
  }

  /**
   * After delete the query finds nothing and the flow emits null; requeue, markRetry or markFailed
   * on the row make it emit the row again with its new values.
   */
  public override fun byIdFlow(id: String): Flow<OutboxEntity?> {
    val _sql: String = "SELECT * FROM outbox WHERE id = ?"
    return createFlow(__db, false, arrayOf("outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _result: OutboxEntity?
        if (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpLastAttemptAt: String?
          if (_stmt.isNull(_columnIndexOfLastAttemptAt)) {
            _tmpLastAttemptAt = null
          } else {
            _tmpLastAttemptAt = _stmt.getText(_columnIndexOfLastAttemptAt)
          }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          _item = OutboxEntity(_tmpId,_tmpUserId,_tmpBranchId,_tmpPayloadJson,_tmpSummary,_tmpState,_tmpAttempts,_tmpLastError,_tmpLastAttemptAt,_tmpCreatedAtMillis)
          _result = _item
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every row of every user and branch, in both states.
   */
  public override fun all(): Flow<List<OutboxEntity>> {
    val _sql: String = "SELECT * FROM outbox ORDER BY createdAtMillis"
    return createFlow(__db, false, arrayOf("outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpLastAttemptAt: String?
          if (_stmt.isNull(_columnIndexOfLastAttemptAt)) {
            _tmpLastAttemptAt = null
          } else {
            _tmpLastAttemptAt = _stmt.getText(_columnIndexOfLastAttemptAt)
          }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          _item = OutboxEntity(_tmpId,_tmpUserId,_tmpBranchId,_tmpPayloadJson,_tmpSummary,_tmpState,_tmpAttempts,_tmpLastError,_tmpLastAttemptAt,_tmpCreatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields one row, even on an empty table, so the 0 branch is only a fallback;
   * the flow emits again after each outbox write.
   */
  public override fun pendingCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM outbox WHERE state = 'pending'"
    return createFlow(__db, false, arrayOf("outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The count is the only, unnamed column, so it is read by index 0.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same as pendingCount for state 'failed'; a row enters after markFailed and leaves after
   * requeue or delete.
   */
  public override fun failedCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM outbox WHERE state = 'failed'"
    return createFlow(__db, false, arrayOf("outbox")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot, read-only form of pendingCount for callers that need a number now rather than a
   * stream.
   */
  public override suspend fun pendingCountOnce(): Int {
    val _sql: String = "SELECT COUNT(*) FROM outbox WHERE state = 'pending'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Resets attempts to 0 and clears lastError but keeps lastAttemptAt; the WHERE does not check
   * state, so a pending row is reset too, and an unknown id changes nothing.
   */
  public override suspend fun requeue(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE outbox SET state = 'pending', attempts = 0, lastError = NULL WHERE id = ?"
    // use closes the statement after step, also when step throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Removing the row ends its life: byIdFlow emits null and the counts drop. An unknown id changes
   * nothing.
   */
  public override suspend fun delete(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM outbox WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Only pending rows of the given user, oldest first, at most limit of them: with 5 pending and
   * limit 3, the 3 oldest come back. Limit 0 gives an empty list, and in SQLite a negative LIMIT
   * means no limit. branchId plays no part here.
   */
  public override suspend fun nextPending(userId: String, limit: Int): List<OutboxEntity> {
    val _sql: String = "SELECT * FROM outbox WHERE state = 'pending' AND userId = ? ORDER BY createdAtMillis LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        // limit is widened to Long for the second placeholder, after userId.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _result: MutableList<OutboxEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboxEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpLastAttemptAt: String?
          if (_stmt.isNull(_columnIndexOfLastAttemptAt)) {
            _tmpLastAttemptAt = null
          } else {
            _tmpLastAttemptAt = _stmt.getText(_columnIndexOfLastAttemptAt)
          }
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          _item = OutboxEntity(_tmpId,_tmpUserId,_tmpBranchId,_tmpPayloadJson,_tmpSummary,_tmpState,_tmpAttempts,_tmpLastError,_tmpLastAttemptAt,_tmpCreatedAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets state to failed and raises attempts by one, e.g. 2 to 3, recording reason and time; the
   * row then drops out of nextPending and pendingCount until requeue.
   */
  public override suspend fun markFailed(id: String, reason: String, at: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE outbox SET state = 'failed', attempts = attempts + 1, lastError = ?, lastAttemptAt = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Bind order follows the placeholders: reason 1, at 2, id 3.
      _stmt.bindText(_argIndex, reason)
      _argIndex = 2
      _stmt.bindText(_argIndex, at)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Keeps the state, so a pending row is offered by nextPending again; attempts goes up by one,
   * and a null error is bound as NULL, clearing any earlier lastError.
   */
  public override suspend fun markRetry(id: String, error: String?, at: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE outbox SET attempts = attempts + 1, lastError = ?, lastAttemptAt = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      if (error == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, error)
      }
      _argIndex = 2
      _stmt.bindText(_argIndex, at)
      _argIndex = 3
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * No type converters: every column is text or integer.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
