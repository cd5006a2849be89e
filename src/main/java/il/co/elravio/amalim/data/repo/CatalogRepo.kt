package il.co.elravio.amalim.data.repo

import il.co.elravio.amalim.data.api.ApiClient
import il.co.elravio.amalim.data.api.BootstrapResponse
import il.co.elravio.amalim.data.api.ProductCreateRequest
import il.co.elravio.amalim.data.api.ProductDto
import il.co.elravio.amalim.data.api.ProductPatchRequest
import il.co.elravio.amalim.data.api.SetComponentDto
import il.co.elravio.amalim.data.db.AmalimDatabase
import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.db.ProductEntity
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockLevelEntity
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.data.db.SupplierEntity
import il.co.elravio.amalim.data.session.SessionStore
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The single read/write conduit for catalog state.
 *
 * Reads are straight from Room as [Flow]s. Writes coalesce the server response into Room.
 * [refresh] pulls a bootstrap snapshot — scoped to one branch for a seller, `all` for a
 * manager — and replaces every catalog table.
 */
class CatalogRepo(
    private val db: AmalimDatabase,
    private val api: ApiClient,
    private val session: SessionStore,
) {
    /**
     * Serializes refresh so that two overlapping pulls cannot interleave their table replacements
     * or their session updates.
     */
    private val refreshLock = Mutex()

    /** When the catalog was last successfully refreshed (ms epoch), or null. */
    val lastRefreshAt: Flow<Long?> = session.lastBootstrapAt

    // region observation

    fun branches(): Flow<List<BranchEntity>> = db.catalog().branches()
    suspend fun branchesOnce(): List<BranchEntity> = db.catalog().branchesOnce()
    suspend fun branch(id: String): BranchEntity? = db.catalog().branch(id)

    fun products(includeInactive: Boolean = false): Flow<List<ProductEntity>> = db.catalog().products(includeInactive)
    fun product(id: String): Flow<ProductEntity?> = db.catalog().productFlow(id)
    suspend fun productOnce(id: String): ProductEntity? = db.catalog().product(id)

    fun components(): Flow<List<SetComponentEntity>> = db.catalog().components()
    suspend fun componentsOnce(): List<SetComponentEntity> = db.catalog().componentsOnce()
    suspend fun componentsOf(setId: String): List<SetComponentEntity> = db.catalog().componentsOf(setId)

    fun stockRows(branchId: String): Flow<List<StockRow>> = db.catalog().stockRows(branchId)
    suspend fun stockRowsOnce(branchId: String): List<StockRow> = db.catalog().stockRowsOnce(branchId)
    fun levelsOf(productId: String): Flow<List<StockLevelEntity>> = db.catalog().levelsOf(productId)
    fun allLevels(): Flow<List<StockLevelEntity>> = db.catalog().allLevels()

    fun suppliers(): Flow<List<SupplierEntity>> = db.catalog().suppliers()

    // endregion

    // region refresh

    /**
     * Pull a fresh snapshot and replace the local catalog. A seller scopes to their active branch;
     * a manager pulls `all`. No-op if not authenticated.
     */
    suspend fun refresh(): Unit = refreshLock.withLock {
        // With no stored session, refresh returns before any network call, so Room and the
        // bootstrap time stay as they were.
        val user = session.sessionOnce() ?: return@withLock
        // Only a manager asks for "all" branches. A seller sends null and takes whatever scope the
        // server gives by default.
        val boot = api.bootstrap(branchId = if (user.isManager) "all" else null)
        // Reconcile the persisted session with the server.
        session.onUser(boot.user)
        // Seller-mode: keep only the seller's active branch. Manager-mode: keep everything.
        val keepBranchId = if (user.isManager) null else user.activeBranchId
        // Passing the pin makes replaceBootstrap keep stock for that one branch only; a manager
        // passes null so stock for every branch survives.
        store(boot, keepBranchId)
        // The bootstrap time is set only after store has finished, so a failure in bootstrap or
        // store leaves the catalog marked stale.
        session.setBootstrappedNow()
    }

    /** Refresh only if the snapshot is older than [maxAgeMs]; swallow errors (background freshness). */
    suspend fun refreshIfStale(maxAgeMs: Long = 2 * 60_000L) {
        val last = session.lastBootstrapOnce() ?: 0L
        // A missing timestamp counts as 0, so a catalog that was never bootstrapped is always
        // stale and refreshes. With the default 120000 ms, a snapshot taken 150000 ms ago
        // refreshes and one taken 60000 ms ago does not.
        if (System.currentTimeMillis() - last > maxAgeMs) {
            // A failure is swallowed, but a CancellationException from the caller's scope is
            // rethrown so the caller stops. A failed refresh leaves the old tables and the old
            // bootstrap time untouched.
            refreshQuietly()
        }
    }

    /** Best-effort refresh; a failure here is swallowed, a cancellation is not. */
    suspend fun refreshQuietly() {
        runCatching { refresh() }.onFailure { if (it is CancellationException) throw it }
    }

    /**
     * A non-null keepBranchId both pins the branch for stock rows that lack one and limits
     * the stock that is kept.
     */
    private suspend fun store(boot: BootstrapResponse, keepBranchId: String?) {
        db.catalog().replaceBootstrap(
            branches = boot.branches.map { BranchEntity(it.id, it.name, it.isActive) },
            products = boot.products.map { it.toEntity() },
            components = boot.setComponents.map { it.toEntity() },
            stock = boot.stock.map {
                // StockRowDto carries its own branchId; fall back to the caller/user pin.
                StockLevelEntity(
                    branchId = it.branchId ?: keepBranchId ?: boot.user.branchId,
                    productId = it.productId,
                    qty = it.qty,
                    reservedQty = it.reserved,
                )
            },
            suppliers = boot.suppliers.map { SupplierEntity(it.id, it.name, it.phone, it.isActive) },
            branchId = keepBranchId,
        )
    }

    // endregion

    // region catalog writes (we coalesce the server response)

    /** Creates a product; coalesces the created product + (for a set) its components. */
    suspend fun createProduct(body: ProductCreateRequest): ProductEntity {
        val resp = api.createProduct(body)
        val dao = db.catalog()
        // The server's response is written, not the request body, so Room holds the values the
        // server accepted.
        dao.upsertProduct(resp.product.toEntity())
        dao.upsertComponents(resp.components.map { it.toEntity() })
        return resp.product.toEntity()
    }

    /**
     * Patches a product; coalesces the updated product + its components. Component rows are left
     * alone if `components` was omitted, and replaced wholesale if it was sent.
     */
    suspend fun updateProduct(id: String, body: ProductPatchRequest): ProductEntity {
        val resp = api.patchProduct(id, body)
        val dao = db.catalog()
        dao.upsertProduct(resp.product.toEntity())
        if (body.components != null) {
            // Clear before upserting, because an upsert alone would leave behind components the
            // patch dropped from the set. This only runs when the request sent components, so a
            // patch that omitted them never wipes the set.
            dao.clearComponentsOf(id)
            dao.upsertComponents(resp.components.map { it.toEntity() })
        }
        return resp.product.toEntity()
    }

    /** Deletes a product on the server; flips the local row inactive. */
    suspend fun deactivateProduct(id: String) {
        api.deleteProduct(id)
        // The local row is marked inactive instead of deleted, so it can still be read with
        // includeInactive. If no row exists locally, nothing is written. This step runs only after
        // the server delete returns without throwing.
        db.catalog().product(id)?.let { db.catalog().upsertProduct(it.copy(isActive = false)) }
    }

    // endregion

    // region DTO -> Entity mapping

    private fun ProductDto.toEntity() = ProductEntity(
        id = id,
        kind = kind,
        name = name,
        grade = grade,
        price = recommendedPrice,
        cost = avgCost,
        isActive = isActive,
        sortOrder = sortOrder,
    )

    private fun SetComponentDto.toEntity() = SetComponentEntity(
        setId = setProductId,
        componentId = componentProductId,
        qty = qty,
    )

    // endregion
}
