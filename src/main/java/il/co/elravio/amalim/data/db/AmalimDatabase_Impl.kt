/*
 * Backs AmalimDatabase with its concrete schema: it creates the nine tables and their indices,
 * checks a file against the expected layout table by table, sets up change tracking over every
 * table, and hands out one lazily built DAO per accessor. Room drives the open delegate: on a new
 * file it runs createAllTables, on a version change with no migration it runs dropAllTables then
 * createAllTables, and after migrating it calls onValidateSchema. The CREATE statements, the
 * expected TableInfo values and the identity string must stay in step, since any drift makes
 * opening fail.
 */
package il.co.elravio.amalim.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AmalimDatabase_Impl : AmalimDatabase() {
  /**
   * Each DAO is built on the first call to its accessor and then reused; Kotlin's default lazy is
   * synchronized, so concurrent first calls still create one instance per database object.
   */
  private val _catalogDao: Lazy<CatalogDao> = lazy {
    CatalogDao_Impl(this)
  }

  private val _customerDao: Lazy<CustomerDao> = lazy {
    CustomerDao_Impl(this)
  }

  private val _outboxDao: Lazy<OutboxDao> = lazy {
    OutboxDao_Impl(this)
  }

  private val _pendingStockDao: Lazy<PendingStockDao> = lazy {
    PendingStockDao_Impl(this)
  }

  private val _kvDao: Lazy<KvDao> = lazy {
    KvDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 here must equal the version in the @Database annotation on AmalimDatabase; the
    // first string is the identity also written into room_master_table below, and Room compares
    // the stored copy with this one when it opens a file, so the two literals must stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "6e42d94cc4389dccaadcdbc2beb26765", "5a873552b4d7b603d46093d9c3e9a6c7") {
      // Runs on a new file and after a destructive reset; IF NOT EXISTS keeps each statement
      // harmless if the table or index already exists. No table declares a foreign key, which is
      // why every expected foreign-key set in onValidateSchema is empty.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `branches` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // grade and cost are the only nullable product columns; both extra indices are
        // single-column and non-unique, so many products may share a kind or an isActive value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `products` (`id` TEXT NOT NULL, `kind` TEXT NOT NULL, `name` TEXT NOT NULL, `grade` TEXT, `price` INTEGER NOT NULL, `cost` INTEGER, `isActive` INTEGER NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_products_kind` ON `products` (`kind`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_products_isActive` ON `products` (`isActive`)")
        // The composite key allows a given component once per set, with its count in qty; the
        // separate componentId index serves lookups from a component back to its sets, which the
        // key cannot do because setId leads it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `set_components` (`setId` TEXT NOT NULL, `componentId` TEXT NOT NULL, `qty` INTEGER NOT NULL, PRIMARY KEY(`setId`, `componentId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_set_components_componentId` ON `set_components` (`componentId`)")
        // One row per branch and product pair, holding qty and reservedQty as separate non-null
        // integers.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `stock_levels` (`branchId` TEXT NOT NULL, `productId` TEXT NOT NULL, `qty` INTEGER NOT NULL, `reservedQty` INTEGER NOT NULL, PRIMARY KEY(`branchId`, `productId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_stock_levels_branchId` ON `stock_levels` (`branchId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `suppliers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT, `notes` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customers_name` ON `customers` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_customers_phone` ON `customers` (`phone`)")
        // lastError and lastAttemptAt are the only nullable outbox columns; the state and
        // createdAtMillis indices let queries filter by state or order by creation time without a
        // full table scan.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `outbox` (`id` TEXT NOT NULL, `userId` TEXT NOT NULL, `branchId` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `summary` TEXT NOT NULL, `state` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT, `lastAttemptAt` TEXT, `createdAtMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_state` ON `outbox` (`state`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbox_createdAtMillis` ON `outbox` (`createdAtMillis`)")
        // The key allows one delta per outbox entry, branch and product; the extra index on
        // (branchId, productId) covers queries that skip outboxId, which the key's leading column
        // would otherwise force into a full scan.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_stock` (`outboxId` TEXT NOT NULL, `branchId` TEXT NOT NULL, `productId` TEXT NOT NULL, `delta` INTEGER NOT NULL, PRIMARY KEY(`outboxId`, `branchId`, `productId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_stock_branchId_productId` ON `pending_stock` (`branchId`, `productId`)")
        // Key/value store with one non-null text value per text key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `kv` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
        // The identity written here must equal the identity string passed to the delegate
        // constructor, otherwise the next open is rejected as a schema mismatch.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6e42d94cc4389dccaadcdbc2beb26765')")
      }

      // Used by the destructive fallback set in AmalimDatabase.open: a version change with no
      // migration drops all nine tables and recreates them, so every row, including outbox and
      // pending_stock rows, is lost. room_master_table is not dropped here; the INSERT OR REPLACE
      // in createAllTables overwrites its identity row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `branches`")
        connection.execSQL("DROP TABLE IF EXISTS `products`")
        connection.execSQL("DROP TABLE IF EXISTS `set_components`")
        connection.execSQL("DROP TABLE IF EXISTS `stock_levels`")
        connection.execSQL("DROP TABLE IF EXISTS `suppliers`")
        connection.execSQL("DROP TABLE IF EXISTS `customers`")
        connection.execSQL("DROP TABLE IF EXISTS `outbox`")
        connection.execSQL("DROP TABLE IF EXISTS `pending_stock`")
        connection.execSQL("DROP TABLE IF EXISTS `kv`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open; without it the tracker from createInvalidationTracker would not record
      // writes on this connection, and observing queries would not refresh.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Clears Room's FTS sync triggers before any migration step runs.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks each table in the order of the @Database entity list and returns at the first
      // mismatch, so only one table's difference is reported even if several differ. Each block
      // builds the expected TableInfo, reads the real one from the connection, and compares
      // columns, foreign keys and indices.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsBranches: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, notNull, position in the primary key (0 when not
        // part of it), default value and origin; they must match the CREATE statement in
        // createAllTables column for column.
        _columnsBranches.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBranches.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBranches.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBranches: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBranches: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBranches: TableInfo = TableInfo("branches", _columnsBranches, _foreignKeysBranches, _indicesBranches)
        // read inspects the live table through SQLite's table metadata, so it reflects whatever
        // the file actually contains.
        val _existingBranches: TableInfo = read(connection, "branches")
        if (!_infoBranches.equals(_existingBranches)) {
          // A false result carries an Expected/Found dump naming the table and entity class; Room
          // reports it as the failure when opening.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |branches(il.co.elravio.amalim.data.db.BranchEntity).
              | Expected:
              |${_infoBranches}
              | Found:
              |${_existingBranches}
              """.trimMargin())
        }
        val _columnsProducts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProducts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("grade", TableInfo.Column("grade", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("price", TableInfo.Column("price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("cost", TableInfo.Column("cost", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProducts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProducts: MutableSet<TableInfo.Index> = mutableSetOf()
        // Expected indices are compared by name, uniqueness, columns and sort order; ASC is
        // SQLite's default when CREATE INDEX gives none.
        _indicesProducts.add(TableInfo.Index("index_products_kind", false, listOf("kind"), listOf("ASC")))
        _indicesProducts.add(TableInfo.Index("index_products_isActive", false, listOf("isActive"), listOf("ASC")))
        val _infoProducts: TableInfo = TableInfo("products", _columnsProducts, _foreignKeysProducts, _indicesProducts)
        val _existingProducts: TableInfo = read(connection, "products")
        if (!_infoProducts.equals(_existingProducts)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |products(il.co.elravio.amalim.data.db.ProductEntity).
              | Expected:
              |${_infoProducts}
              | Found:
              |${_existingProducts}
              """.trimMargin())
        }
        val _columnsSetComponents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSetComponents.put("setId", TableInfo.Column("setId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        // Positions 1 and 2 encode the composite key order; swapping them would no longer match
        // PRIMARY KEY(setId, componentId).
        _columnsSetComponents.put("componentId", TableInfo.Column("componentId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSetComponents.put("qty", TableInfo.Column("qty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSetComponents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSetComponents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSetComponents.add(TableInfo.Index("index_set_components_componentId", false, listOf("componentId"), listOf("ASC")))
        val _infoSetComponents: TableInfo = TableInfo("set_components", _columnsSetComponents, _foreignKeysSetComponents, _indicesSetComponents)
        val _existingSetComponents: TableInfo = read(connection, "set_components")
        if (!_infoSetComponents.equals(_existingSetComponents)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |set_components(il.co.elravio.amalim.data.db.SetComponentEntity).
              | Expected:
              |${_infoSetComponents}
              | Found:
              |${_existingSetComponents}
              """.trimMargin())
        }
        val _columnsStockLevels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStockLevels.put("branchId", TableInfo.Column("branchId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockLevels.put("productId", TableInfo.Column("productId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockLevels.put("qty", TableInfo.Column("qty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsStockLevels.put("reservedQty", TableInfo.Column("reservedQty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysStockLevels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStockLevels: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesStockLevels.add(TableInfo.Index("index_stock_levels_branchId", false, listOf("branchId"), listOf("ASC")))
        val _infoStockLevels: TableInfo = TableInfo("stock_levels", _columnsStockLevels, _foreignKeysStockLevels, _indicesStockLevels)
        val _existingStockLevels: TableInfo = read(connection, "stock_levels")
        if (!_infoStockLevels.equals(_existingStockLevels)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |stock_levels(il.co.elravio.amalim.data.db.StockLevelEntity).
              | Expected:
              |${_infoStockLevels}
              | Found:
              |${_existingStockLevels}
              """.trimMargin())
        }
        val _columnsSuppliers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSuppliers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSuppliers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSuppliers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSuppliers: TableInfo = TableInfo("suppliers", _columnsSuppliers, _foreignKeysSuppliers, _indicesSuppliers)
        val _existingSuppliers: TableInfo = read(connection, "suppliers")
        if (!_infoSuppliers.equals(_existingSuppliers)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |suppliers(il.co.elravio.amalim.data.db.SupplierEntity).
              | Expected:
              |${_infoSuppliers}
              | Found:
              |${_existingSuppliers}
              """.trimMargin())
        }
        val _columnsCustomers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCustomers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("phone", TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCustomers.put("notes", TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCustomers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCustomers: MutableSet<TableInfo.Index> = mutableSetOf()
        // Both customer indices are non-unique, so duplicate names or phone numbers are allowed;
        // phone is nullable, and the index holds rows with a NULL phone too.
        _indicesCustomers.add(TableInfo.Index("index_customers_name", false, listOf("name"), listOf("ASC")))
        _indicesCustomers.add(TableInfo.Index("index_customers_phone", false, listOf("phone"), listOf("ASC")))
        val _infoCustomers: TableInfo = TableInfo("customers", _columnsCustomers, _foreignKeysCustomers, _indicesCustomers)
        val _existingCustomers: TableInfo = read(connection, "customers")
        if (!_infoCustomers.equals(_existingCustomers)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |customers(il.co.elravio.amalim.data.db.CustomerEntity).
              | Expected:
              |${_infoCustomers}
              | Found:
              |${_existingCustomers}
              """.trimMargin())
        }
        val _columnsOutbox: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOutbox.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("branchId", TableInfo.Column("branchId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("payloadJson", TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("summary", TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutbox.put("lastAttemptAt", TableInfo.Column("lastAttemptAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // createdAtMillis is INTEGER while lastAttemptAt is TEXT; changing either type changes the
        // expected affinity here and must be mirrored in the CREATE statement.
        _columnsOutbox.put("createdAtMillis", TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOutbox: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOutbox: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesOutbox.add(TableInfo.Index("index_outbox_state", false, listOf("state"), listOf("ASC")))
        _indicesOutbox.add(TableInfo.Index("index_outbox_createdAtMillis", false, listOf("createdAtMillis"), listOf("ASC")))
        val _infoOutbox: TableInfo = TableInfo("outbox", _columnsOutbox, _foreignKeysOutbox, _indicesOutbox)
        val _existingOutbox: TableInfo = read(connection, "outbox")
        if (!_infoOutbox.equals(_existingOutbox)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |outbox(il.co.elravio.amalim.data.db.OutboxEntity).
              | Expected:
              |${_infoOutbox}
              | Found:
              |${_existingOutbox}
              """.trimMargin())
        }
        val _columnsPendingStock: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPendingStock.put("outboxId", TableInfo.Column("outboxId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingStock.put("branchId", TableInfo.Column("branchId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        // The three key positions mirror PRIMARY KEY(outboxId, branchId, productId).
        _columnsPendingStock.put("productId", TableInfo.Column("productId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPendingStock.put("delta", TableInfo.Column("delta", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPendingStock: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPendingStock: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index column and order lists are positional, so (branchId, productId) must stay in that
        // order to match the CREATE INDEX.
        _indicesPendingStock.add(TableInfo.Index("index_pending_stock_branchId_productId", false, listOf("branchId", "productId"), listOf("ASC", "ASC")))
        val _infoPendingStock: TableInfo = TableInfo("pending_stock", _columnsPendingStock, _foreignKeysPendingStock, _indicesPendingStock)
        val _existingPendingStock: TableInfo = read(connection, "pending_stock")
        if (!_infoPendingStock.equals(_existingPendingStock)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |pending_stock(il.co.elravio.amalim.data.db.PendingStockEntity).
              | Expected:
              |${_infoPendingStock}
              | Found:
              |${_existingPendingStock}
              """.trimMargin())
        }
        val _columnsKv: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The column named key reuses an SQL keyword as its name, which the backquotes in the
        // CREATE statement make legal.
        _columnsKv.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKv.put("value", TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKv: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKv: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoKv: TableInfo = TableInfo("kv", _columnsKv, _foreignKeysKv, _indicesKv)
        val _existingKv: TableInfo = read(connection, "kv")
        if (!_infoKv.equals(_existingKv)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |kv(il.co.elravio.amalim.data.db.KvEntity).
              | Expected:
              |${_infoKv}
              | Found:
              |${_existingKv}
              """.trimMargin())
        }
        // Reached only when all nine tables match.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The tracker watches all nine tables, so queries observing any of them are re-run after writes;
   * both maps are empty because no table here has FTS shadow tables and no views are declared.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "branches", "products", "set_components", "stock_levels", "suppliers", "customers", "outbox", "pending_stock", "kv")
  }

  /**
   * Deletes the rows of every table but keeps the schema; false says no table has foreign keys,
   * matching the schema above, so no foreign-key toggling is needed around the deletes.
   */
  public override fun clearAllTables() {
    super.performClear(false, "branches", "products", "set_components", "stock_levels", "suppliers", "customers", "outbox", "pending_stock", "kv")
  }

  /**
   * Maps each DAO to the converter classes its implementation reports; Room checks at
   * initialization that each listed converter was supplied to the builder, and AmalimDatabase.open
   * supplies none.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(CatalogDao::class, CatalogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CustomerDao::class, CustomerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OutboxDao::class, OutboxDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PendingStockDao::class, PendingStockDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KvDao::class, KvDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs or auto-migrations exist, and AmalimDatabase.open adds no manual
   * migrations, so any version change falls back to the destructive path through dropAllTables.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list whatever specs map is passed in.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Accessors hand out the cached lazy instance, so repeated calls return the same DAO object for
   * this database.
   */
  public override fun catalog(): CatalogDao = _catalogDao.value

  public override fun customers(): CustomerDao = _customerDao.value

  public override fun outbox(): OutboxDao = _outboxDao.value

  public override fun pendingStock(): PendingStockDao = _pendingStockDao.value

  public override fun kv(): KvDao = _kvDao.value
}
