/*
 * Keeps a supplier payment form's state in one StateFlow. Three collectors started at construction
 * fill in the manager flag, the supplier's name and the online state, while the setters change
 * amount, method and note. pay works from a snapshot of that state, marks it busy, calls the
 * suppliers repository, then sets done or an error.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Records a payment to a supplier.
 */
class SupplierPayViewModel(
    private val graph: AppGraph,
    private val supplierId: String,
) : ViewModel() {
    private val _ui = MutableStateFlow(SupplierPayUi())
    val ui: StateFlow<SupplierPayUi> = _ui

    init {
        viewModelScope.launch {
            // A null session counts as not a manager.
            graph.session.session.collect { s -> _ui.update { it.copy(isManager = s?.isManager == true) } }
        }
        viewModelScope.launch {
            // If no supplier in the list has this id, the name keeps its last value.
            graph.suppliers.suppliers().collect { list ->
                list.firstOrNull { it.id == supplierId }?.let { s -> _ui.update { it.copy(supplierName = s.name) } }
            }
        }
        viewModelScope.launch { graph.connectivity.online.collect { o -> _ui.update { it.copy(online = o) } } }
    }

    fun setAmount(v: Long?) = _ui.update { it.copy(amount = v, errorRes = null) }

    fun setMethod(m: PayMethod) = _ui.update { it.copy(method = m, errorRes = null) }

    fun setNote(v: String) = _ui.update { it.copy(note = v) }

    fun pay() {
        val s = _ui.value
        val amount = s.amount
        val method = s.method
        // The null checks let amount and method be used as non-null below.
        if (!s.canSubmit || amount == null || method == null) return
        // Set busy before launching so a second tap sees the new state; canSubmit may
        // depend on it, so a duplicate payment is not sent.
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                // A blank note is sent as null.
                graph.suppliers.pay(supplierId, amount, method.wire, s.note.trim().ifEmpty { null })
                _ui.update { it.copy(busy = false, done = true) }
            } catch (e: Exception) {
                // Clearing busy on any exception lets the user try again.
                _ui.update { it.copy(busy = false, errorRes = errorRes(e)) }
            }
        }
    }
}
