/*
 * Keeps local customer rows in the customers table through Room and hands them to callers either
 * once, from a suspending call, or as flows that run their query again whenever the customers
 * table changes. Writes go through one insert adapter whose REPLACE rule turns an insert of an
 * existing id into an overwrite. Every read prepares its SQL, binds arguments by position, finds
 * each column by name, and maps rows to CustomerEntity, with SQL NULL becoming null for phone and
 * notes. The database and the adapter are set once in the constructor and shared by all methods.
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
public class CustomerDao_Impl(
  __db: RoomDatabase,
) : CustomerDao {
  /**
   * Handed to performSuspending and createFlow in each method; those calls obtain the connection,
   * and the flows also watch this database for writes to the tables they name.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by both upsert methods. SQLite's REPLACE deletes the clashing
   * row before inserting, so an upserted customer gets a new rowid, normally the highest in the
   * table, and moves to the head of recent().
   */
  private val __insertAdapterOfCustomerEntity: EntityInsertAdapter<CustomerEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCustomerEntity = object : EntityInsertAdapter<CustomerEntity>() {
      // The column order here fixes the bind positions below: id 1, name 2, phone 3, notes 4.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `customers` (`id`,`name`,`phone`,`notes`) VALUES (?,?,?,?)"

      // Nullable fields are bound with bindNull explicitly, since bindText takes only a non-null
      // String.
      protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPhone)
        }
        val _tmpNotes: String? = entity.notes
        if (_tmpNotes == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpNotes)
        }
      }
    }
  }

  /**
   * Runs as a write, not read-only, inside a transaction; flows on customers then run again.
   */
  public override suspend fun upsert(row: CustomerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerEntity.insert(_connection, row)
  }

  /**
   * All rows go in one transaction, so if one insert throws, none of the batch stays stored; an id
   * repeated in the list ends up with its last value.
   */
  public override suspend fun upsertAll(rows: List<CustomerEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerEntity.insert(_connection, rows)
  }

  /**
   * At most 30 customers, most recently stored first; an empty table yields an empty list, not
   * null.
   */
  public override fun recent(): Flow<List<CustomerEntity>> {
    // The table has no firstSeenAt column; rowid follows the order rows were stored in, newest last.
    val _sql: String = "SELECT * FROM customers ORDER BY rowid DESC LIMIT 30"
    return createFlow(__db, false, arrayOf("customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Looked up by name on each run, so the mapping does not depend on the column order of
        // SELECT *; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<CustomerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          // Arguments are positional and must stay in CustomerEntity's order: id, name, phone,
          // notes.
          _item = CustomerEntity(_tmpId,_tmpName,_tmpPhone,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally so the statement is released even when a getter throws mid-loop.
        _stmt.close()
      }
    }
  }

  /**
   * q is wrapped in % on both sides, so it matches anywhere in phone or name: "052" finds phone
   * "0521234567". An empty q becomes '%%', which matches every row because name is never null,
   * giving the same 30 rows as recent(). A % or _ inside q acts as a wildcard, and a customer with
   * null phone is tested on name alone.
   */
  public override fun search(q: String): Flow<List<CustomerEntity>> {
    val _sql: String = "SELECT * FROM customers WHERE phone LIKE '%' || ? || '%' OR name LIKE '%' || ? || '%' ORDER BY rowid DESC LIMIT 30"
    return createFlow(__db, false, arrayOf("customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The same q fills both placeholders, first for phone, then for name.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, q)
        _argIndex = 2
        _stmt.bindText(_argIndex, q)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<CustomerEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _item = CustomerEntity(_tmpId,_tmpName,_tmpPhone,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read, read-only and outside a transaction; id is the primary key, so at most one row
   * matches and null means no such customer.
   */
  public override suspend fun byId(id: String): CustomerEntity? {
    val _sql: String = "SELECT * FROM customers WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: CustomerEntity?
        if (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _item = CustomerEntity(_tmpId,_tmpName,_tmpPhone,_tmpNotes)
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
   * Emits null while the customer is absent and the row once stored; the watch covers the whole
   * table, so writes to other customers also make it run again and may emit the same value twice.
   */
  public override fun byIdFlow(id: String): Flow<CustomerEntity?> {
    val _sql: String = "SELECT * FROM customers WHERE id = ?"
    return createFlow(__db, false, arrayOf("customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: CustomerEntity?
        if (_stmt.step()) {
          val _item: CustomerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String?
          if (_stmt.isNull(_columnIndexOfPhone)) {
            _tmpPhone = null
          } else {
            _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          }
          val _tmpNotes: String?
          if (_stmt.isNull(_columnIndexOfNotes)) {
            _tmpNotes = null
          } else {
            _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          }
          _item = CustomerEntity(_tmpId,_tmpName,_tmpPhone,_tmpNotes)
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
   * No column needs a type converter: every field is stored as text.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
