/*
 * Room data access for the branches, products, set_components, stock_levels and suppliers tables.
 * Writes are REPLACE inserts plus whole-table or scoped deletes, and replaceBootstrap combines
 * them into one transaction for a full catalog reload. Reads are either Flow queries, which Room
 * re-emits when their tables change, or suspend one-shot snapshots of the same kind of data.
 */
package il.co.elravio.amalim.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface CatalogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertBranches(rows: List<BranchEntity>)

    @Query("DELETE FROM branches")
    suspend fun clearBranches()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertProducts(rows: List<ProductEntity>)

    @Query("DELETE FROM products")
    suspend fun clearProducts()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertComponents(rows: List<SetComponentEntity>)

    @Query("DELETE FROM set_components")
    suspend fun clearComponents()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertStock(rows: List<StockLevelEntity>)

    @Query("DELETE FROM stock_levels")
    suspend fun clearStock()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSuppliers(rows: List<SupplierEntity>)

    @Query("DELETE FROM suppliers")
    suspend fun clearSuppliers()

    // Replaces branches, catalog, set components, stock and suppliers in one transaction.
    // With a [branchId] only that branch's stock rows are wiped before the new stock is written.
    @Transaction
    suspend fun replaceBootstrap(
        branches: List<BranchEntity>,
        products: List<ProductEntity>,
        components: List<SetComponentEntity>,
        stock: List<StockLevelEntity>,
        suppliers: List<SupplierEntity>,
        branchId: String?,
    ) {
        // Each table is emptied before its insert, so rows missing from the new lists disappear;
        // REPLACE alone would keep them. Inside the transaction a failure at any step rolls every
        // table back.
        clearBranches(); upsertBranches(branches)
        clearProducts(); upsertProducts(products)
        clearComponents(); upsertComponents(components)
        // Without a branch scope all stock rows are cleared.
        if (branchId != null) clearStockOf(branchId) else clearStock()
        // With a branch scope, other branches' stock survives, and every row in stock is still
        // inserted whatever its branch.
        upsertStock(stock)
        clearSuppliers(); upsertSuppliers(suppliers)
    }

    /**
     * When includeInactive is true the WHERE clause is always true; otherwise only isActive = 1
     * rows pass. Ordering by isSet ASC puts plain products before sets.
     */
    @Query("SELECT * FROM products WHERE (:includeInactive OR isActive = 1) ORDER BY isSet ASC, type ASC, sortOrder ASC, code ASC")
    fun products(includeInactive: Boolean): Flow<List<ProductEntity>>

    @Query("SELECT * FROM products WHERE isActive = 1")
    suspend fun activeProductsOnce(): List<ProductEntity>

    @Query("SELECT * FROM products WHERE id IN (:ids)")
    suspend fun productsByIds(ids: List<String>): List<ProductEntity>

    /**
     * Returns null when no product has this id.
     */
    @Query("SELECT * FROM products WHERE id = :id")
    suspend fun product(id: String): ProductEntity?

    @Query("SELECT * FROM products WHERE id = :id")
    fun productFlow(id: String): Flow<ProductEntity?>

    /**
     * Deletes only one set's component rows, leaving other sets untouched.
     */
    @Query("DELETE FROM set_components WHERE setProductId = :setId")
    suspend fun clearComponentsOf(setId: String)

    @Query("SELECT * FROM set_components")
    fun components(): Flow<List<SetComponentEntity>>

    @Query("SELECT * FROM set_components WHERE setProductId = :setId")
    suspend fun componentsOf(setId: String): List<SetComponentEntity>

    @Query("SELECT * FROM set_components")
    suspend fun componentsOnce(): List<SetComponentEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertProduct(row: ProductEntity)

    @Query("SELECT * FROM stock_levels WHERE productId = :productId")
    fun levelsOf(productId: String): Flow<List<StockLevelEntity>>

    /**
     * Inactive branches are filtered out here and in branchesOnce, while branch(id) returns a row
     * regardless of isActive.
     */
    @Query("SELECT * FROM branches WHERE isActive = 1 ORDER BY name")
    fun branches(): Flow<List<BranchEntity>>

    @Query("DELETE FROM stock_levels WHERE branchId = :branchId")
    suspend fun clearStockOf(branchId: String)

    @Query("SELECT * FROM branches WHERE isActive = 1 ORDER BY name")
    suspend fun branchesOnce(): List<BranchEntity>

    @Query("SELECT * FROM branches WHERE id = :id")
    suspend fun branch(id: String): BranchEntity?

    @Query("SELECT * FROM stock_levels")
    fun allLevels(): Flow<List<StockLevelEntity>>

    @Query("SELECT * FROM suppliers ORDER BY name")
    fun suppliers(): Flow<List<SupplierEntity>>

    /**
     * Lists each active non-set product for one branch. The LEFT JOIN keeps products with no stock
     * row. Quantity takes the override when present, else the stored quantity, else 0. For
     * example, override 5 with quantity 3 gives 5, no override with 3 gives 3, and no row gives 0
     * with null quantityOverride and setCount.
     */
    @Query(
        """SELECT p.id AS productId, p.code AS code, p.name AS name, p.type AS type, p.isSet AS isSet,
           COALESCE(
             CASE WHEN s.quantityOverride IS NOT NULL
               THEN s.quantityOverride
               ELSE (SELECT quantity FROM stock_levels sl WHERE sl.productId = p.id AND sl.branchId = :branchId)
             END, 0) AS quantity,
           s.quantityOverride AS quantityOverride, s.count AS setCount
         FROM products p LEFT JOIN stock_levels s ON s.productId = p.id AND s.branchId = :branchId
         WHERE p.isSet = 0 AND p.isActive = 1
         ORDER BY p.type ASC, p.sortOrder ASC, p.code ASC""",
    )
    /**
     * Room re-runs this when products or stock_levels change.
     */
    fun stockRows(branchId: String): Flow<List<StockRow>>

    @Query(
        """SELECT p.id AS productId, p.code AS code, p.name AS name, p.type AS type, p.isSet AS isSet,
           COALESCE(
             CASE WHEN s.quantityOverride IS NOT NULL
               THEN s.quantityOverride
               ELSE (SELECT quantity FROM stock_levels sl WHERE sl.productId = p.id AND sl.branchId = :branchId)
             END, 0) AS quantity,
           s.quantityOverride AS quantityOverride, s.count AS setCount
         FROM products p LEFT JOIN stock_levels s ON s.productId = p.id AND s.branchId = :branchId
         WHERE p.isSet = 0 AND p.isActive = 1
         ORDER BY p.type ASC, p.sortOrder ASC, p.code ASC""",
    )
    /**
     * Same SQL as stockRows, read once; the two query strings must be edited together to stay
     * consistent.
     */
    suspend fun stockRowsOnce(branchId: String): List<StockRow>
}
