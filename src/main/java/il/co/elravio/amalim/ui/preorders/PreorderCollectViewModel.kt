/*
 * Drives the preorder collect screen through one `StateFlow` of `PreorderCollectUi` that every
 * method rewrites with `update`. `load` fetches the preorder, resolves a display name for each
 * line from the catalog, and marks whether the status allows collection. The line, note and
 * pay-row setters edit that state in place, and `setMethod` prefills an empty pay row with the
 * amount still owed. `collect` checks `canCollect`, builds the request through `CollectMapping`,
 * posts it, and then stores either the new sale id or an error message.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.PayLine
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.core.PaymentMath
import il.co.elravio.amalim.core.Ulid
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorCode
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Preorder collect. Loads the preorder once, seeds editable lines with product names and pay rows,
 * and posts the collect request. Only `open` and `ready` preorders can be collected.
 */
class PreorderCollectViewModel(
    private val graph: AppGraph,
    private val preorderId: String,
) : ViewModel() {

    /** Generated once; sent with every collect attempt of this screen. */
    val clientSaleId: String = Ulid.next()

    private val _ui = MutableStateFlow(PreorderCollectUi())
    val ui: StateFlow<PreorderCollectUi> = _ui

    /**
     * Ids handed out by `addPayRow` start at 2 and only grow, so rows added in this ViewModel
     * never share an id.
     */
    private var nextPayId = 2

    init {
        load()
    }

    fun load() {
        // Loading is set before the coroutine starts, so a retry through `load` shows the spinner
        // at once.
        _ui.update { it.copy(load = Load.Loading) }
        viewModelScope.launch {
            try {
                val preorder = graph.preorders.get(preorderId)
                // Catalog lookups run one after another for each line; a product the catalog
                // doesn't know keeps its `productId` as its name.
                val lines = preorder.lines.map { line ->
                    val product = graph.catalog.productOnce(line.productId)
                    EditLine(
                        productId = line.productId,
                        name = product?.displayName ?: line.productId,
                        qty = line.qty,
                        unitPrice = line.unitPrice,
                        priceSeed = line.unitPrice,
                    )
                }
                // Any status other than exactly "open" or "ready" still reaches `Ready`, but with
                // `collectable` false and an error shown.
                val collectable = preorder.status == "open" || preorder.status == "ready"
                _ui.update {
                    it.copy(
                        load = Load.Ready(preorder),
                        lines = lines,
                        depositTotal = preorder.depositTotal,
                        collectable = collectable,
                        errorRes = if (collectable) null else R.string.preorder_collect_error_not_open,
                    )
                }
            } catch (e: Exception) {
                // On failure only `load` changes, so lines and pay rows from an earlier successful
                // load stay.
                _ui.update { it.copy(load = Load.Failed(errorRes(e))) }
            }
        }
    }

    fun setQty(productId: String, qty: Int) {
        // Every line with this `productId` gets the new quantity, and the value is not checked
        // here.
        _ui.update { s -> s.copy(lines = s.lines.map { if (it.productId == productId) it.copy(qty = qty) else it }) }
    }

    /**
     * A null price is stored as is, for example a cleared field.
     */
    fun setPrice(productId: String, price: Long?) {
        _ui.update { s -> s.copy(lines = s.lines.map { if (it.productId == productId) it.copy(unitPrice = price) else it }) }
    }

    fun removeLine(productId: String) {
        _ui.update { s ->
            if (s.lines.size <= 1) s else s.copy(lines = s.lines.filter { it.productId != productId })
        }
    }

    fun setNote(v: String) {
        _ui.update { it.copy(note = v) }
    }

    fun setMethod(id: Int, method: PayMethod) {
        _ui.update { s ->
            val others = s.payRows.filter { it.line.id != id }.map { it.line }
            // What the other rows still leave owed is clamped at zero, so overpaid rows prefill 0
            // rather than a negative amount.
            val remaining = PaymentMath.remaining(s.total, others, s.depositTotal).coerceAtLeast(0L)
            s.copy(
                payRows = s.payRows.map { row ->
                    if (row.line.id != id) row
                    else if ((row.line.amount ?: 0L) == 0L) {
                        // Only a row whose amount is null or 0 is prefilled, and `seedVersion` is
                        // bumped for that row.
                        PayRow(row.line.copy(method = method, amount = remaining), remaining, row.seedVersion + 1)
                    } else {
                        // A row that already has an amount keeps it and only switches method.
                        row.copy(line = row.line.copy(method = method))
                    }
                },
                errorRes = null,
            )
        }
    }

    fun setAmount(id: Int, amount: Long?) {
        _ui.update { s ->
            s.copy(
                payRows = s.payRows.map { if (it.line.id == id) it.copy(line = it.line.copy(amount = amount)) else it },
                errorRes = null,
            )
        }
    }

    fun addPayRow() {
        // New rows start with no method and no amount.
        _ui.update { it.copy(payRows = it.payRows + PayRow(PayLine(nextPayId++, null, null))) }
    }

    fun removePayRow(id: Int) {
        // At least one pay row always stays.
        _ui.update { s -> if (s.payRows.size <= 1) s else s.copy(payRows = s.payRows.filter { it.line.id != id }) }
    }

    fun collect() {
        val s = _ui.value
        if (!s.canCollect) return
        // If no request can be built, the call returns without setting `busy` or showing an error.
        val request = CollectMapping.buildRequest(clientSaleId, s.lines, s.check, s.note) ?: return
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                // The same `clientSaleId` is sent on every retry from this screen.
                val commit = graph.preorders.collect(preorderId, request)
                _ui.update { it.copy(busy = false, doneSaleId = commit.sale.id) }
            } catch (e: Exception) {
                val code = errorCode(e)
                val mismatch = code == "payments_mismatch"
                // A "not_open" reply clears `collectable` for good, so later `collect` calls stop
                // at the `canCollect` guard.
                val notOpen = code == "not_open"
                _ui.update {
                    it.copy(
                        busy = false,
                        collectable = it.collectable && !notOpen,
                        errorRes = when {
                            mismatch -> R.string.preorder_collect_error_mismatch
                            notOpen -> R.string.preorder_collect_error_not_open
                            else -> errorRes(e)
                        },
                    )
                }
            }
        }
    }
}
