/*
 * Maps entity objects to SQLite rows and back for the catalog tables (branches, products,
 * set_components, stock_levels and suppliers), with pending_stock joined into the two stock
 * queries. Writes go through per-table upsert adapters built once in init, and each write method
 * runs them on a write connection inside a transaction. Reads prepare a statement, bind arguments
 * in placeholder order, find columns by name, copy each row into an entity and close the statement
 * in finally. Methods returning Flow re-run their query whenever Room reports a change to any
 * table they list; the Once and single-row variants run one read. replaceBootstrap wraps the
 * interface's body in one transaction, so whatever that body writes commits or rolls back as one
 * unit.
 */
package il.co.elravio.amalim.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Holds one database reference and five upsert adapters, all assigned once in init and never
 * reassigned, so every write to a table reuses the same insert and update SQL text and binding
 * code.
 */
@Suppress("UNCHECKED_CAST")
public class CatalogDao_Impl(
  __db: RoomDatabase,
) : CatalogDao {
  /**
   * Every read and write below runs through this database; performSuspending and createFlow take
   * it to obtain a connection for the call.
   */
  private val __db: RoomDatabase

  /**
   * Upsert for branches: it first runs the insert adapter and, when the insert fails on a
   * unique-constraint conflict, runs the update adapter for the same entity instead.
   */
  private val __upsertAdapterOfBranchEntity: EntityUpsertAdapter<BranchEntity>

  /**
   * Upsert for products, with nullable grade and cost bound as SQL NULL when absent.
   */
  private val __upsertAdapterOfProductEntity: EntityUpsertAdapter<ProductEntity>

  /**
   * Upsert for set_components, whose update matches a row on the setId and componentId pair rather
   * than on a single id.
   */
  private val __upsertAdapterOfSetComponentEntity: EntityUpsertAdapter<SetComponentEntity>

  /**
   * Upsert for stock_levels, whose update matches a row on the branchId and productId pair, so
   * each branch keeps its own row for a product.
   */
  private val __upsertAdapterOfStockLevelEntity: EntityUpsertAdapter<StockLevelEntity>

  /**
   * Upsert for suppliers, with a nullable phone bound as SQL NULL when absent.
   */
  private val __upsertAdapterOfSupplierEntity: EntityUpsertAdapter<SupplierEntity>
  init {
    this.__db = __db
    // Insert half of the branch upsert; parameters 1 to 3 follow the column order in the INSERT
    // text, so changing one requires changing the other.
    this.__upsertAdapterOfBranchEntity = EntityUpsertAdapter<BranchEntity>(object : EntityInsertAdapter<BranchEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `branches` (`id`,`name`,`isActive`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BranchEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // SQLite has no boolean type, so true is stored as 1 and false as 0; every read path below
        // maps any non-zero value back to true.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(3, _tmp.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<BranchEntity>() {
      // The update rewrites every column including id and matches on that same id, so the key is
      // written back with its existing value.
      protected override fun createQuery(): String = "UPDATE `branches` SET `id` = ?,`name` = ?,`isActive` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: BranchEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        // Parameter 4 fills the WHERE clause; binding the entity's own id means the update changes
        // only the row with that id and leaves other branches untouched.
        statement.bindText(4, entity.id)
      }
    })
    // Insert half of the product upsert; eight placeholders bound in the listed column order, with
    // price always set and grade and cost optional.
    this.__upsertAdapterOfProductEntity = EntityUpsertAdapter<ProductEntity>(object : EntityInsertAdapter<ProductEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `products` (`id`,`kind`,`name`,`grade`,`price`,`cost`,`isActive`,`sortOrder`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.kind)
        statement.bindText(3, entity.name)
        // grade is nullable, so null is bound as SQL NULL rather than as text; the read paths
        // check isNull before calling getText for this column.
        val _tmpGrade: String? = entity.grade
        if (_tmpGrade == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpGrade)
        }
        // price is a non-null Long and is bound directly, so a product row always carries a price
        // value.
        statement.bindLong(5, entity.price)
        // cost follows the same null rule as grade: a missing cost becomes SQL NULL and reads back
        // as null, not 0.
        val _tmpCost: Long? = entity.cost
        if (_tmpCost == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpCost)
        }
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        // sortOrder is an Int widened to Long for binding; every read narrows it back with toInt.
        statement.bindLong(8, entity.sortOrder.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<ProductEntity>() {
      // Update half of the product upsert: nine parameters, eight for SET in insert order plus the
      // id in parameter 9 for the WHERE clause.
      protected override fun createQuery(): String = "UPDATE `products` SET `id` = ?,`kind` = ?,`name` = ?,`grade` = ?,`price` = ?,`cost` = ?,`isActive` = ?,`sortOrder` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.kind)
        statement.bindText(3, entity.name)
        val _tmpGrade: String? = entity.grade
        if (_tmpGrade == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpGrade)
        }
        statement.bindLong(5, entity.price)
        val _tmpCost: Long? = entity.cost
        if (_tmpCost == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpCost)
        }
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.sortOrder.toLong())
        // Parameter 9 repeats the id so only the product with this id is overwritten.
        statement.bindText(9, entity.id)
      }
    })
    // Insert half of the component upsert; each row links one set to one component with a
    // quantity.
    this.__upsertAdapterOfSetComponentEntity = EntityUpsertAdapter<SetComponentEntity>(object : EntityInsertAdapter<SetComponentEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `set_components` (`setId`,`componentId`,`qty`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SetComponentEntity) {
        statement.bindText(1, entity.setId)
        statement.bindText(2, entity.componentId)
        // qty is an Int widened to Long for binding and read back with toInt.
        statement.bindLong(3, entity.qty.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<SetComponentEntity>() {
      // Matching on both keys lets one set hold many component rows, each updated separately; e.g.
      // with rows (S, A, 1) and (S, B, 2), upserting (S, A, 3) changes only the (S, A) quantity to
      // 3.
      protected override fun createQuery(): String = "UPDATE `set_components` SET `setId` = ?,`componentId` = ?,`qty` = ? WHERE `setId` = ? AND `componentId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SetComponentEntity) {
        statement.bindText(1, entity.setId)
        statement.bindText(2, entity.componentId)
        statement.bindLong(3, entity.qty.toLong())
        // Parameters 4 and 5 repeat the two key values so the WHERE clause selects the same pair
        // that was written in SET.
        statement.bindText(4, entity.setId)
        statement.bindText(5, entity.componentId)
      }
    })
    // Insert half of the stock upsert; one row per branch and product, holding the on-hand qty and
    // the reservedQty.
    this.__upsertAdapterOfStockLevelEntity = EntityUpsertAdapter<StockLevelEntity>(object : EntityInsertAdapter<StockLevelEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `stock_levels` (`branchId`,`productId`,`qty`,`reservedQty`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: StockLevelEntity) {
        statement.bindText(1, entity.branchId)
        statement.bindText(2, entity.productId)
        statement.bindLong(3, entity.qty.toLong())
        statement.bindLong(4, entity.reservedQty.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<StockLevelEntity>() {
      // Keyed on the branch and product pair; e.g. upserting (B1, P1, 5, 0) when (B1, P1) already
      // exists overwrites only that row and leaves (B2, P1) as it was.
      protected override fun createQuery(): String = "UPDATE `stock_levels` SET `branchId` = ?,`productId` = ?,`qty` = ?,`reservedQty` = ? WHERE `branchId` = ? AND `productId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: StockLevelEntity) {
        statement.bindText(1, entity.branchId)
        statement.bindText(2, entity.productId)
        statement.bindLong(3, entity.qty.toLong())
        statement.bindLong(4, entity.reservedQty.toLong())
        // Parameters 5 and 6 repeat branchId and productId for the WHERE clause, after the four
        // SET values.
        statement.bindText(5, entity.branchId)
        statement.bindText(6, entity.productId)
      }
    })
    // Insert half of the supplier upsert; phone is optional and isActive is stored as 1 or 0.
    this.__upsertAdapterOfSupplierEntity = EntityUpsertAdapter<SupplierEntity>(object : EntityInsertAdapter<SupplierEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `suppliers` (`id`,`name`,`phone`,`isActive`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // A null phone is bound as SQL NULL; suppliers() reads it back as null through its isNull
        // check.
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPhone)
        }
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<SupplierEntity>() {
      // Update half of the supplier upsert: four SET values plus the id again in parameter 5 for
      // the WHERE clause.
      protected override fun createQuery(): String = "UPDATE `suppliers` SET `id` = ?,`name` = ?,`phone` = ?,`isActive` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmpPhone: String? = entity.phone
        if (_tmpPhone == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpPhone)
        }
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.id)
      }
    })
  }

  // Runs the interface's default implementation inside a single transaction.
  public override suspend fun replaceBootstrap(
    branches: List<BranchEntity>,
    products: List<ProductEntity>,
    components: List<SetComponentEntity>,
    stock: List<StockLevelEntity>,
    suppliers: List<SupplierEntity>,
    branchId: String?,
  ): Unit = performInTransactionSuspending(__db) {
    // super@CatalogDao_Impl selects the interface's body explicitly; calling replaceBootstrap
    // without it would call this override again and recurse.
    super@CatalogDao_Impl.replaceBootstrap(branches, products, components, stock, suppliers, branchId)
  }

  /**
   * Arguments are (isReadOnly = false, inTransaction = true): the whole list is written in one
   * transaction, so a failure partway rolls back the rows already upserted in this call, and an
   * empty list writes nothing.
   */
  public override suspend fun upsertBranches(rows: List<BranchEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfBranchEntity.upsert(_connection, rows)
  }

  /**
   * Same pattern for products; each row is inserted or updated on its own id, all inside one
   * transaction.
   */
  public override suspend fun upsertProducts(rows: List<ProductEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfProductEntity.upsert(_connection, rows)
  }

  /**
   * Same pattern for component rows, each resolved by its setId and componentId pair.
   */
  public override suspend fun upsertComponents(rows: List<SetComponentEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSetComponentEntity.upsert(_connection, rows)
  }

  /**
   * Same pattern for stock rows, each resolved by its branchId and productId pair.
   */
  public override suspend fun upsertStock(rows: List<StockLevelEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfStockLevelEntity.upsert(_connection, rows)
  }

  /**
   * Same pattern for suppliers, resolved by id.
   */
  public override suspend fun upsertSuppliers(rows: List<SupplierEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSupplierEntity.upsert(_connection, rows)
  }

  /**
   * Single-row form of upsertProducts, still run inside its own write transaction.
   */
  public override suspend fun upsertProduct(row: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfProductEntity.upsert(_connection, row)
  }

  /**
   * Live list of active branches sorted by name; inactive rows never appear here, but branch(id)
   * still returns them.
   */
  public override fun branches(): Flow<List<BranchEntity>> {
    val _sql: String = "SELECT * FROM branches WHERE isActive = 1 ORDER BY name"
    // false means the query runs outside a transaction; the table array lists the tables whose
    // changes make the flow run the query again and emit a new list.
    return createFlow(__db, false, arrayOf("branches")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name rather than position, so SELECT * keeps mapping correctly
        // if the table's column order differs; a missing column throws instead of reading the
        // wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<BranchEntity> = mutableListOf()
        // step() returns true while a row is available; when no active branch exists the loop
        // never runs and an empty list is emitted.
        while (_stmt.step()) {
          val _item: BranchEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          // Any non-zero stored value counts as active; a stored 1 gives true and 0 gives false.
          _tmpActive = _tmp != 0
          _item = BranchEntity(_tmpId,_tmpName,_tmpActive)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when getText or the constructor throws
        // while a row is being mapped.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of branches(): same SQL and mapping, run once with (isReadOnly = true,
   * inTransaction = false) instead of being observed.
   */
  public override suspend fun branchesOnce(): List<BranchEntity> {
    val _sql: String = "SELECT * FROM branches WHERE isActive = 1 ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<BranchEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BranchEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          _item = BranchEntity(_tmpId,_tmpName,_tmpActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a branch by id without the isActive filter, so an inactive branch is still returned;
   * no match gives null.
   */
  public override suspend fun branch(id: String): BranchEntity? {
    val _sql: String = "SELECT * FROM branches WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: BranchEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          _result = BranchEntity(_tmpId,_tmpName,_tmpActive)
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
   * Live product list; includeInactive chooses between every product and only the active ones,
   * using one fixed SQL string for both cases.
   */
  public override fun products(includeInactive: Boolean): Flow<List<ProductEntity>> {
    // The WHERE clause passes every row when the bound flag is 1, and otherwise only rows with
    // isActive = 1. (kind = 'set') evaluates to 1 for sets and 0 for others, so DESC puts all sets
    // first, then groups the rest by kind, then sortOrder, then name; e.g. a set with sortOrder 9
    // still precedes any non-set with sortOrder 0.
    val _sql: String = "SELECT * FROM products WHERE (? = 1 OR isActive = 1) ORDER BY (kind = 'set') DESC, kind, sortOrder, name"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The flag is bound as 1 or 0 so it compares with the literal 1 in the SQL; e.g. false
        // binds 0, 0 = 1 is false, and only active rows pass.
        val _tmp: Int = if (includeInactive) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGrade: String?
          if (_stmt.isNull(_columnIndexOfGrade)) {
            _tmpGrade = null
          } else {
            _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          }
          val _tmpPrice: Long
          _tmpPrice = _stmt.getLong(_columnIndexOfPrice)
          val _tmpCost: Long?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getLong(_columnIndexOfCost)
          }
          val _tmpActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp_1 != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item = ProductEntity(_tmpId,_tmpKind,_tmpName,_tmpGrade,_tmpPrice,_tmpCost,_tmpActive,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Active products read once with no ORDER BY, so the row order is whatever SQLite returns, not
   * the set-first order used by products().
   */
  public override suspend fun activeProductsOnce(): List<ProductEntity> {
    val _sql: String = "SELECT * FROM products WHERE isActive = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGrade: String?
          if (_stmt.isNull(_columnIndexOfGrade)) {
            _tmpGrade = null
          } else {
            _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          }
          val _tmpPrice: Long
          _tmpPrice = _stmt.getLong(_columnIndexOfPrice)
          val _tmpCost: Long?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getLong(_columnIndexOfCost)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item = ProductEntity(_tmpId,_tmpKind,_tmpName,_tmpGrade,_tmpPrice,_tmpCost,_tmpActive,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads one product by id whether active or not; no row gives null.
   */
  public override suspend fun product(id: String): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: ProductEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGrade: String?
          if (_stmt.isNull(_columnIndexOfGrade)) {
            _tmpGrade = null
          } else {
            _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          }
          val _tmpPrice: Long
          _tmpPrice = _stmt.getLong(_columnIndexOfPrice)
          val _tmpCost: Long?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getLong(_columnIndexOfCost)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _result = ProductEntity(_tmpId,_tmpKind,_tmpName,_tmpGrade,_tmpPrice,_tmpCost,_tmpActive,_tmpSortOrder)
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
   * Observes one product by id, emitting null while no such row exists; because the flow tracks
   * the whole products table, any write to any product re-runs the query, so the same value can be
   * emitted again.
   */
  public override fun productFlow(id: String): Flow<ProductEntity?> {
    val _sql: String = "SELECT * FROM products WHERE id = ?"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _result: ProductEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGrade: String?
          if (_stmt.isNull(_columnIndexOfGrade)) {
            _tmpGrade = null
          } else {
            _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          }
          val _tmpPrice: Long
          _tmpPrice = _stmt.getLong(_columnIndexOfPrice)
          val _tmpCost: Long?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getLong(_columnIndexOfCost)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _result = ProductEntity(_tmpId,_tmpKind,_tmpName,_tmpGrade,_tmpPrice,_tmpCost,_tmpActive,_tmpSortOrder)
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
   * Fetches several products by id in one query; the SQL depends on the list size, so it is built
   * on each call instead of being a fixed string.
   */
  public override suspend fun productsByIds(ids: List<String>): List<ProductEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM products WHERE id IN (")
    val _inputSize: Int = ids.size
    // appendPlaceholders writes one ? per id, separated by commas; e.g. three ids give "SELECT *
    // FROM products WHERE id IN (?,?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids bind in list order starting at index 1, one per placeholder; a duplicate id uses its
        // own placeholder but still matches its row only once.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        // Ids with no matching row are simply missing, so the result can be shorter than ids, and
        // with no ORDER BY its order need not follow ids.
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGrade: String?
          if (_stmt.isNull(_columnIndexOfGrade)) {
            _tmpGrade = null
          } else {
            _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          }
          val _tmpPrice: Long
          _tmpPrice = _stmt.getLong(_columnIndexOfPrice)
          val _tmpCost: Long?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getLong(_columnIndexOfCost)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item_1 = ProductEntity(_tmpId,_tmpKind,_tmpName,_tmpGrade,_tmpPrice,_tmpCost,_tmpActive,_tmpSortOrder)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live list of every set-to-component link across all sets, emitted again on any change to
   * set_components.
   */
  public override fun components(): Flow<List<SetComponentEntity>> {
    val _sql: String = "SELECT * FROM set_components"
    return createFlow(__db, false, arrayOf("set_components")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfSetId: Int = getColumnIndexOrThrow(_stmt, "setId")
        val _columnIndexOfComponentId: Int = getColumnIndexOrThrow(_stmt, "componentId")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _result: MutableList<SetComponentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SetComponentEntity
          val _tmpSetId: String
          _tmpSetId = _stmt.getText(_columnIndexOfSetId)
          val _tmpComponentId: String
          _tmpComponentId = _stmt.getText(_columnIndexOfComponentId)
          val _tmpQty: Int
          // qty is stored as an integer and narrowed from Long to Int here, the reverse of the
          // widening done when binding.
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          _item = SetComponentEntity(_tmpSetId,_tmpComponentId,_tmpQty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of every component link, using the same mapping as components().
   */
  public override suspend fun componentsOnce(): List<SetComponentEntity> {
    val _sql: String = "SELECT * FROM set_components"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfSetId: Int = getColumnIndexOrThrow(_stmt, "setId")
        val _columnIndexOfComponentId: Int = getColumnIndexOrThrow(_stmt, "componentId")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _result: MutableList<SetComponentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SetComponentEntity
          val _tmpSetId: String
          _tmpSetId = _stmt.getText(_columnIndexOfSetId)
          val _tmpComponentId: String
          _tmpComponentId = _stmt.getText(_columnIndexOfComponentId)
          val _tmpQty: Int
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          _item = SetComponentEntity(_tmpSetId,_tmpComponentId,_tmpQty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Components of a single set; a set with no links, or an unknown setId, gives an empty list
   * rather than null.
   */
  public override suspend fun componentsOf(setId: String): List<SetComponentEntity> {
    val _sql: String = "SELECT * FROM set_components WHERE setId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, setId)
        val _columnIndexOfSetId: Int = getColumnIndexOrThrow(_stmt, "setId")
        val _columnIndexOfComponentId: Int = getColumnIndexOrThrow(_stmt, "componentId")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _result: MutableList<SetComponentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SetComponentEntity
          val _tmpSetId: String
          _tmpSetId = _stmt.getText(_columnIndexOfSetId)
          val _tmpComponentId: String
          _tmpComponentId = _stmt.getText(_columnIndexOfComponentId)
          val _tmpQty: Int
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          _item = SetComponentEntity(_tmpSetId,_tmpComponentId,_tmpQty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live list of active suppliers by name; a supplier without a phone comes back with phone =
   * null.
   */
  public override fun suppliers(): Flow<List<SupplierEntity>> {
    val _sql: String = "SELECT * FROM suppliers WHERE isActive = 1 ORDER BY name"
    return createFlow(__db, false, arrayOf("suppliers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<SupplierEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SupplierEntity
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
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          _item = SupplierEntity(_tmpId,_tmpName,_tmpPhone,_tmpActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // Stock per product for a branch, including the sum of not yet synced changes.
  public override fun stockRows(branchId: String): Flow<List<StockRow>> {
    // Because of the LEFT JOIN, every active product yields one row even without a stock_levels
    // row for the branch, and COALESCE turns the missing qty and reservedQty into 0. pendingDelta
    // sums pending_stock.delta for the same product and branch; e.g. deltas -3 and +1 give -2, and
    // no pending rows give 0. trimMargin drops each line up to its | so the SQL carries no source
    // indentation.
    val _sql: String = """
        |
        |        SELECT p.*, COALESCE(s.qty, 0) AS qty, COALESCE(s.reservedQty, 0) AS reservedQty,
        |               COALESCE((SELECT SUM(ps.delta) FROM pending_stock ps WHERE ps.productId = p.id AND ps.branchId = ?), 0) AS pendingDelta
        |        FROM products p
        |        LEFT JOIN stock_levels s ON s.productId = p.id AND s.branchId = ?
        |        WHERE p.isActive = 1
        |        ORDER BY (p.kind = 'set') DESC, p.kind, p.sortOrder, p.name
        |        
        """.trimMargin()
    // pending_stock is tracked alongside products and stock_levels, so recording or removing a
    // pending change also makes the flow emit fresh rows.
    return createFlow(__db, false, arrayOf("pending_stock", "products", "stock_levels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The SQL has two placeholders: the first sits in the pendingDelta subquery, the second in
        // the join condition. Both take branchId; an unbound one would be NULL, match nothing, and
        // leave every qty or pendingDelta at 0.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, branchId)
        _argIndex = 2
        _stmt.bindText(_argIndex, branchId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        // qty, reservedQty and pendingDelta are the aliases from the SELECT list and are found by
        // name just like the product columns.
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfReservedQty: Int = getColumnIndexOrThrow(_stmt, "reservedQty")
        val _columnIndexOfPendingDelta: Int = getColumnIndexOrThrow(_stmt, "pendingDelta")
        val _result: MutableList<StockRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockRow
          val _tmpProduct: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGrade: String?
          if (_stmt.isNull(_columnIndexOfGrade)) {
            _tmpGrade = null
          } else {
            _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          }
          val _tmpPrice: Long
          _tmpPrice = _stmt.getLong(_columnIndexOfPrice)
          val _tmpCost: Long?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getLong(_columnIndexOfCost)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          // The product columns fill a nested ProductEntity, and the three computed columns
          // complete the StockRow around it.
          _tmpProduct = ProductEntity(_tmpId,_tmpKind,_tmpName,_tmpGrade,_tmpPrice,_tmpCost,_tmpActive,_tmpSortOrder)
          val _tmpQty: Int
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpReservedQty: Int
          _tmpReservedQty = _stmt.getLong(_columnIndexOfReservedQty).toInt()
          val _tmpPendingDelta: Int
          // The summed delta is read as Long and narrowed to Int, like the other quantities.
          _tmpPendingDelta = _stmt.getLong(_columnIndexOfPendingDelta).toInt()
          _item = StockRow(_tmpProduct,_tmpQty,_tmpReservedQty,_tmpPendingDelta)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of stockRows with the same joins and bindings but no ORDER BY, so rows are not
   * grouped with sets first as in the flow version.
   */
  public override suspend fun stockRowsOnce(branchId: String): List<StockRow> {
    val _sql: String = """
        |
        |        SELECT p.*, COALESCE(s.qty, 0) AS qty, COALESCE(s.reservedQty, 0) AS reservedQty,
        |               COALESCE((SELECT SUM(ps.delta) FROM pending_stock ps WHERE ps.productId = p.id AND ps.branchId = ?), 0) AS pendingDelta
        |        FROM products p
        |        LEFT JOIN stock_levels s ON s.productId = p.id AND s.branchId = ?
        |        WHERE p.isActive = 1
        |        
        """.trimMargin()
    // Read-only and outside a transaction, so the subquery and the join each see the tables as
    // they stand when the query runs.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, branchId)
        _argIndex = 2
        _stmt.bindText(_argIndex, branchId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfCost: Int = getColumnIndexOrThrow(_stmt, "cost")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfReservedQty: Int = getColumnIndexOrThrow(_stmt, "reservedQty")
        val _columnIndexOfPendingDelta: Int = getColumnIndexOrThrow(_stmt, "pendingDelta")
        val _result: MutableList<StockRow> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockRow
          val _tmpProduct: ProductEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGrade: String?
          if (_stmt.isNull(_columnIndexOfGrade)) {
            _tmpGrade = null
          } else {
            _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          }
          val _tmpPrice: Long
          _tmpPrice = _stmt.getLong(_columnIndexOfPrice)
          val _tmpCost: Long?
          if (_stmt.isNull(_columnIndexOfCost)) {
            _tmpCost = null
          } else {
            _tmpCost = _stmt.getLong(_columnIndexOfCost)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _tmpProduct = ProductEntity(_tmpId,_tmpKind,_tmpName,_tmpGrade,_tmpPrice,_tmpCost,_tmpActive,_tmpSortOrder)
          val _tmpQty: Int
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpReservedQty: Int
          _tmpReservedQty = _stmt.getLong(_columnIndexOfReservedQty).toInt()
          val _tmpPendingDelta: Int
          _tmpPendingDelta = _stmt.getLong(_columnIndexOfPendingDelta).toInt()
          _item = StockRow(_tmpProduct,_tmpQty,_tmpReservedQty,_tmpPendingDelta)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live list of a product's stock rows across every branch, with no branch or active filter; a
   * product with no stock rows gives an empty list.
   */
  public override fun levelsOf(productId: String): Flow<List<StockLevelEntity>> {
    val _sql: String = "SELECT * FROM stock_levels WHERE productId = ?"
    return createFlow(__db, false, arrayOf("stock_levels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, productId)
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfReservedQty: Int = getColumnIndexOrThrow(_stmt, "reservedQty")
        val _result: MutableList<StockLevelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockLevelEntity
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpQty: Int
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpReservedQty: Int
          _tmpReservedQty = _stmt.getLong(_columnIndexOfReservedQty).toInt()
          _item = StockLevelEntity(_tmpBranchId,_tmpProductId,_tmpQty,_tmpReservedQty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Live view of the entire stock_levels table for every branch and product, emitted again on any
   * stock change.
   */
  public override fun allLevels(): Flow<List<StockLevelEntity>> {
    val _sql: String = "SELECT * FROM stock_levels"
    return createFlow(__db, false, arrayOf("stock_levels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfBranchId: Int = getColumnIndexOrThrow(_stmt, "branchId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfReservedQty: Int = getColumnIndexOrThrow(_stmt, "reservedQty")
        val _result: MutableList<StockLevelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockLevelEntity
          val _tmpBranchId: String
          _tmpBranchId = _stmt.getText(_columnIndexOfBranchId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpQty: Int
          _tmpQty = _stmt.getLong(_columnIndexOfQty).toInt()
          val _tmpReservedQty: Int
          _tmpReservedQty = _stmt.getLong(_columnIndexOfReservedQty).toInt()
          _item = StockLevelEntity(_tmpBranchId,_tmpProductId,_tmpQty,_tmpReservedQty)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every branch in one write transaction; a DELETE returns no rows, so a single step()
   * runs it to completion, and observers of branches then see an empty list.
   */
  public override suspend fun clearBranches(): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM branches")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every product in one write transaction; flows on products, including stockRows and
   * productFlow, run their queries again afterwards.
   */
  public override suspend fun clearProducts(): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM products")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every set-to-component link for all sets.
   */
  public override suspend fun clearComponents(): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM set_components")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes the links of one set only, leaving other sets' components in place; an unknown setId
   * deletes nothing.
   */
  public override suspend fun clearComponentsOf(setId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM set_components WHERE setId = ?")
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, setId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes stock rows for one branch only; stockRows for that branch then reports qty and
   * reservedQty as 0 through COALESCE.
   */
  public override suspend fun clearStockOf(branchId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM stock_levels WHERE branchId = ?")
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, branchId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes stock rows for every branch, leaving pending_stock untouched, so stockRows can still
   * report a non-zero pendingDelta.
   */
  public override suspend fun clearStock(): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM stock_levels")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes every supplier, active or not, in one write transaction.
   */
  public override suspend fun clearSuppliers(): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM suppliers")
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list: every column here maps directly to text or integer, so no type
     * converters are used.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
