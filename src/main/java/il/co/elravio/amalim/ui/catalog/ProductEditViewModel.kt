/*
 * Backs the product create and edit screen. Form input lives in one MutableStateFlow, while the
 * session, the stock rows of the active branch and the catalog components are combined into data;
 * ui merges data, the form and connectivity into a single ProductEditUi. For an existing id, init
 * launches load to fill the form, and until then ready stays false. The setters rewrite the form.
 * save and deactivate read ui.value, mark the form busy atomically, call the catalog, then set
 * done or an error string resource.
 */
package il.co.elravio.amalim.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.ApiException
import il.co.elravio.amalim.data.api.ComponentInput
import il.co.elravio.amalim.data.api.ProductCreateRequest
import il.co.elravio.amalim.data.api.ProductPatchRequest
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.ui.components.errorCode
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Product create / edit / deactivate. The manager-gated cost patch comes from [CatalogLogic].
 * The server errors `product_in_set` and `invalid_component` (422) are shown with their own strings.
 */
class ProductEditViewModel(private val graph: AppGraph, private val productId: String?) : ViewModel() {

    private val form = MutableStateFlow(ProductEditForm(ready = productId == null))  // create is ready immediately
    private val session = graph.session.session.filterNotNull()
    /**
     * The rows query restarts only when the active branch id actually changes, and flatMapLatest
     * cancels the previous branch's stream.
     */
    private val rows = session.map { it.activeBranchId }.distinctUntilChanged()
        .flatMapLatest { graph.catalog.stockRows(it) }
    /**
     * The Triple is read positionally in ui: first is the manager flag, second is the stock rows,
     * third is the catalog components.
     */
    private val data = combine(session, rows, graph.catalog.components()) { s, r, c -> Triple(s.isManager, r, c) }

    /**
     * ui keeps its default ProductEditUi() until every combined source has emitted, so it waits
     * for a non-null session. WhileSubscribed(5_000) keeps the upstream running for five seconds
     * after the last collector leaves.
     */
    val ui: StateFlow<ProductEditUi> = combine(data, form, graph.connectivity.online) { t, f, online ->
        ProductEditUi(
            loaded = f.ready, isEdit = productId != null, isManager = t.first, notFound = f.notFound,
            kind = f.kind, name = f.name, grade = f.grade, price = f.price, cost = f.cost, costBlank = f.costBlank,
            seedPrice = f.seedPrice, seedCost = f.seedCost, active = f.active, components = f.components,
            rows = t.second, stockComponents = t.third, showPicker = f.showPicker,
            confirmDeactivate = f.confirmDeactivate, online = online, busy = f.busy, errorRes = f.errorRes,
            submitted = f.submitted, done = f.done,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ProductEditUi())

    init {
        if (productId != null) viewModelScope.launch { load(productId) }
    }

    private suspend fun load(id: String) {
        // An unknown id still sets ready, so the screen leaves its loading state and can show
        // notFound.
        val p = graph.catalog.productOnce(id) ?: run {
            form.update { it.copy(ready = true, notFound = true) }; return
        }
        val comps = graph.catalog.componentsOf(id)
        // Each component's display name is looked up one at a time. An id with no product falls
        // back to itself, so a missing "p9" is shown as "p9". Because names is keyed by every id
        // in comps, getValue below cannot miss.
        val names = comps.associate { it.componentId to (graph.catalog.productOnce(it.componentId)?.displayName ?: it.componentId) }
        form.update {
            it.copy(
                ready = true, kind = p.kind, name = p.name, grade = p.grade.orEmpty(),
                price = p.price, cost = p.cost, costBlank = p.cost == null,
                seedPrice = p.price, seedCost = p.cost, active = p.isActive,
                components = comps.map { c -> ComponentLine(c.componentId, names.getValue(c.componentId), c.qty) },
            )
        }
    }

    /**
     * Kind can change only while creating; in edit mode the call is ignored.
     */
    fun setKind(k: String) { if (productId == null) form.update { it.copy(kind = k, errorRes = null) } }
    fun setName(v: String) = form.update { it.copy(name = v, errorRes = null) }
    /**
     * Unlike most setters, grade and active leave errorRes in place.
     */
    fun setGrade(v: String) = form.update { it.copy(grade = v) }
    fun setPrice(v: Long?) = form.update { it.copy(price = v, errorRes = null) }
    fun setCost(v: Long?, blank: Boolean) = form.update { it.copy(cost = v, costBlank = blank, errorRes = null) }
    fun setActive(v: Boolean) = form.update { it.copy(active = v) }

    fun openPicker() = form.update { it.copy(showPicker = true) }
    fun closePicker() = form.update { it.copy(showPicker = false) }
    /**
     * Picking a product that is already listed adds one to its qty instead of adding a second
     * line, so qty 2 becomes 3. Either way the picker closes.
     */
    fun addComponent(row: StockRow) = form.update { f ->
        val existing = f.components.find { it.productId == row.product.id }
        val updated = if (existing != null) f.components.map { if (it.productId == row.product.id) it.copy(qty = it.qty + 1) else it }
        else f.components + ComponentLine(row.product.id, row.product.displayName, 1)
        f.copy(components = updated, showPicker = false, errorRes = null)
    }
    /**
     * The quantity is floored at 1, so 0 or -3 become 1; only removeComponent drops a line.
     */
    fun setComponentQty(productId: String, qty: Int) = form.update { f ->
        f.copy(components = f.components.map { if (it.productId == productId) it.copy(qty = qty.coerceAtLeast(1)) else it })
    }
    fun removeComponent(productId: String) = form.update { f ->
        f.copy(components = f.components.filterNot { it.productId == productId })
    }

    fun save() {
        val u = ui.value
        // submitted is set before the checks, so the screen can flag fields even when save returns
        // early.
        form.update { it.copy(submitted = true) }
        if (!u.valid || !u.canSave) return
        val kind = u.kind ?: return
        val price = u.price ?: return
        val gradeIn = u.grade.trim().ifBlank { null }
        val costIn = CatalogLogic.costPatch(u.isManager, u.seedCost, u.cost)
        // Components are sent only when the ui reports a set; otherwise the field is null.
        val comps = if (u.isSet) u.components.map { ComponentInput(it.productId, it.qty) } else null
        // getAndUpdate returns the prior state. If that state was already busy, the early return
        // below means a double tap sends only one request.
        val start = form.getAndUpdate { it.copy(busy = true, errorRes = null) }
        if (start.busy) return
        viewModelScope.launch {
            try {
                if (productId == null) {
                    graph.catalog.createProduct(ProductCreateRequest(kind, u.name.trim(), gradeIn, price, costIn, components = comps))
                } else {
                    graph.catalog.updateProduct(
                        productId,
                        ProductPatchRequest(u.name.trim(), gradeIn, price, costIn, isActive = u.active, components = comps),
                    )
                }
                form.update { it.copy(busy = false, done = true) }
            } catch (e: Exception) {
                // Any exception clears busy so the user can retry, and it surfaces a string
                // resource instead of crashing the coroutine.
                form.update { it.copy(busy = false, errorRes = mapError(e)) }
            }
        }
    }

    /**
     * The action beside save and behind the active switch: an active product asks to deactivate
     * (the dialog confirms), an inactive one is marked active again and saved with the form.
     */
    fun onAuxAction() { if (ui.value.active) askDeactivate() else setActive(true) }

    fun askDeactivate() = form.update { it.copy(confirmDeactivate = true) }
    fun dismissDeactivate() = form.update { it.copy(confirmDeactivate = false) }
    fun deactivate() {
        val id = productId ?: return
        if (!ui.value.canSave) return
        // The confirm dialog closes in the same atomic update that marks the form busy.
        val start = form.getAndUpdate { it.copy(confirmDeactivate = false, busy = true, errorRes = null) }
        if (start.busy) return
        viewModelScope.launch {
            try {
                graph.catalog.deactivateProduct(id)
                form.update { it.copy(busy = false, done = true) }
            } catch (e: Exception) {
                form.update { it.copy(busy = false, errorRes = mapError(e)) }
            }
        }
    }

    /** Maps the catalog-specific 422 codes to their strings; otherwise the shared mapping. */
    private fun mapError(e: Exception): Int = when {
        // Catalog-specific codes are checked only on a 422 ApiException; other statuses and
        // exception types fall through to the shared errorRes.
        e is ApiException && e.status == 422 && errorCode(e) == "product_in_set" -> R.string.edit_error_product_in_set
        e is ApiException && e.status == 422 && errorCode(e) == "invalid_component" -> R.string.edit_error_invalid_component
        else -> errorRes(e)
    }
}
