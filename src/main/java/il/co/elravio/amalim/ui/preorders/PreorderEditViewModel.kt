/*
 * Holds one immutable PreorderEditUi in a MutableStateFlow, and each action replaces it through
 * update and copy. In edit mode, init fetches the preorder, resolves its customer and product
 * names, and fills the lines. In create mode the state starts Ready. The setters change lines,
 * pickup text, note and deposit. save reads a snapshot, checks canSave, and sends either a create
 * or a patch request, then records savedId or an error resource. Most setters also clear errorRes,
 * so a stale save error goes away once the user edits again.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.PreorderPatchRequest
import il.co.elravio.amalim.data.api.PreorderRequest
import il.co.elravio.amalim.data.db.CustomerEntity
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.availableOf
import il.co.elravio.amalim.ui.components.errorCode
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Backs the preorder add/edit screen.
 *
 * Create vs edit is chosen by [preorderId] at construction (null means a new preorder).
 * Save errors are mapped from the server's error code to a string resource.
 */
class PreorderEditViewModel(private val graph: AppGraph, private val preorderId: String?) : ViewModel() {

    /**
     * A new preorder starts Ready so the form is usable at once, while an existing one starts
     * Loading until loadExisting finishes.
     */
    private val _ui = MutableStateFlow(
        PreorderEditUi(
            isEdit = preorderId != null,
            load = if (preorderId == null) Load.Ready(Unit) else Load.Loading,
        )
    )
    val ui: StateFlow<PreorderEditUi> = _ui

    init {
        if (preorderId != null) loadExisting()
    }

    fun loadExisting() {
        // For a new preorder this returns without doing anything; because the method is public, it
        // can be called again after a Failed load.
        val id = preorderId ?: return
        _ui.update { it.copy(load = Load.Loading) }
        viewModelScope.launch {
            try {
                val dto = graph.preorders.get(id)
                // The customer embedded in the response is used first; otherwise the local cache
                // is queried by customerId, which can give null.
                val customer = dto.customer?.let { CustomerEntity(it.id, it.name, it.phone, it.notes) }
                    ?: graph.customers.byIdOnce(dto.customerId)
                val lines = dto.lines.map { line ->
                    val name = graph.catalog.productOnce(line.productId)?.displayName ?: line.productId
                    // Price and seed both start at the stored unit price, so a line whose
                    // price is never edited keeps unitPrice == priceSeed.
                    EditLine(
                        productId = line.productId, name = name, qty = line.qty,
                        unitPrice = line.unitPrice, priceSeed = line.unitPrice,
                    )
                }
                _ui.update {
                    it.copy(
                        load = Load.Ready(Unit),
                        editable = dto.status == "open",
                        customer = customer,
                        lines = lines,
                        pickupText = PickupDate.editText(dto.pickupDate),
                        note = dto.note.orEmpty(),
                    )
                }
            } catch (e: Exception) {
                // Only load changes on failure, and all other fields keep their earlier values.
                _ui.update { s -> s.copy(load = Load.Failed(errorRes(e))) }
            }
        }
    }

    fun setCustomer(c: CustomerEntity) = _ui.update { it.copy(customer = c, errorRes = null) }

    /** Resolve a customer by id from the local cache and pick it, if found. */
    fun pickCustomerById(id: String) {
        viewModelScope.launch {
            // An id that is not in the cache does nothing and leaves the current customer in
            // place.
            graph.customers.byIdOnce(id)?.let { setCustomer(it) }
        }
    }

    /** Add a line for the product, or bump its quantity if it is already there.
     *  Availability is computed from the given stock rows and set components. */
    fun addProduct(row: StockRow, rows: List<StockRow>, components: List<SetComponentEntity>) {
        // Availability is computed once, before the update, and used for both a new line and a
        // bumped one.
        val available = availableOf(row, rows, components)
        _ui.update { s ->
            val existing = s.lines.find { it.productId == row.product.id }
            val lines = if (existing != null) {
                s.lines.map {
                    // A line at qty 2 becomes 3 and its available value is refreshed; unitPrice is
                    // kept, so a manual price edit survives the bump.
                    if (it.productId == row.product.id) it.copy(qty = it.qty + 1, available = available) else it
                }
            } else {
                s.lines + EditLine(
                    productId = row.product.id, name = row.product.displayName,
                    qty = 1, unitPrice = row.product.price, priceSeed = row.product.price, available = available,
                )
            }
            s.copy(lines = lines, errorRes = null)
        }
    }

    /**
     * Unlike addProduct, this does not refresh available or clear errorRes, and qty is stored
     * without a range check.
     */
    fun setQty(productId: String, qty: Int) = _ui.update { s ->
        s.copy(lines = s.lines.map { if (it.productId == productId) it.copy(qty = qty) else it })
    }

    /**
     * A null price is stored as given, and priceSeed stays unchanged, so the two differ once the
     * price is edited.
     */
    fun setPrice(productId: String, price: Long?) = _ui.update { s ->
        s.copy(lines = s.lines.map { if (it.productId == productId) it.copy(unitPrice = price) else it })
    }

    fun removeLine(productId: String) = _ui.update { s ->
        s.copy(lines = s.lines.filterNot { it.productId == productId })
    }

    fun setPickupText(v: String) = _ui.update { it.copy(pickupText = v, errorRes = null) }
    fun setNote(v: String) = _ui.update { it.copy(note = v) }
    fun setDepositAmount(v: Long?) = _ui.update { it.copy(depositAmount = v, errorRes = null) }

    /** Tapping the selected method again deselects it. */
    fun setDepositMethod(m: PayMethod) =
        _ui.update { it.copy(depositMethod = if (it.depositMethod == m) null else m, errorRes = null) }

    /** Save = update (preorderId set) or create (new). On success the saved id is stored in the state. */
    fun save() {
        // The coroutine uses this snapshot, so edits made after the tap are not part of the
        // request.
        val s = _ui.value
        // When canSave is false, the call returns without setting busy or any error.
        if (!s.canSave) return
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                val iso = PickupDate.toIso(s.pickupText)
                val note = s.note.trim().ifEmpty { null }
                val savedId = if (preorderId == null) {
                    // A deposit is sent only on create; the patch request below has no payment
                    // field, so deposit inputs have no effect in edit mode.
                    val payment = if (s.depositStarted) PaymentInput(s.depositMethod!!.wire, s.depositAmount!!) else null
                    graph.preorders.create(PreorderRequest(
                        branchId = graph.session.activeBranchOnce(),
                        customerId = s.customer!!.id,
                        pickupDate = iso,
                        note = note,
                        lines = s.lines.toSaleLines(),
                        deposit = payment,
                    )).id
                } else {
                    graph.preorders.update(preorderId, PreorderPatchRequest(
                        lines = s.lines.toSaleLines(),
                        pickupDate = iso,
                        note = note,
                        customerId = s.customer!!.id,
                    ))
                    // The update call's return value is not used, and the existing id becomes
                    // savedId.
                    preorderId
                }
                _ui.update { it.copy(busy = false, savedId = savedId) }
            } catch (e: Exception) {
                val code = errorCode(e)
                // Three server codes get their own messages, and everything else falls back to
                // errorRes(e); an exception from PickupDate.toIso also ends up here.
                val resId = when (code) {
                    "not_open" -> R.string.preorder_edit_not_open
                    "inactive_product" -> R.string.preorder_edit_error_inactive_product
                    "deposit_exceeds_total" -> R.string.preorder_edit_deposit_exceeds
                    else -> errorRes(e)
                }
                // busy is cleared on both the success path and the failure path.
                _ui.update { it.copy(busy = false, errorRes = resId) }
            }
        }
    }
}
