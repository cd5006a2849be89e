/*
 * Holds the state of a single preorder screen in a StateFlow and runs its network calls in
 * viewModelScope. load fetches the preorder when the view model is created, and again on onShown
 * once a first fetch has finished. markReady, addDeposit and cancel go through act, which takes
 * the returned PreorderDto as the new loaded state. Both paths clear errorRes before starting. act
 * also sets busy, so a second action is ignored until the first one ends, and it may close the
 * open dialog on success.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorCode
import il.co.elravio.amalim.ui.components.errorRes

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PreorderViewModel(
    private val graph: AppGraph,
    private val preorderId: String,
) : ViewModel() {

    private val _ui = MutableStateFlow(PreorderUi())
    val ui: StateFlow<PreorderUi> = _ui
    /**
     * Set once the first fetch returns, whether it succeeded or not. From then on, load keeps the
     * current state instead of showing Loading, and onShown is allowed to refresh.
     */
    private var loadedOnce = false

    init { load() }

    fun load() {
        _ui.update {
            it.copy(
                load = if (loadedOnce) it.load else Load.Loading,
                errorRes = null,
            )
        }
        viewModelScope.launch {
            val result = runCatching { graph.preorders.get(preorderId) }
            loadedOnce = true
            _ui.update { s ->
                s.copy(
                    load = result.fold(
                        onSuccess = { p -> Load.Ready(p) },
                        // Keep already shown data when a refresh fails.
                        onFailure = { e ->
                            if (s.load is Load.Ready) s.load else Load.Failed(errorRes(e))
                        },
                    ),
                )
            }
        }
    }

    fun onShown() {
        if (loadedOnce) load()
    }

    fun openDialog(d: PreorderDialog) {
        _ui.update { it.copy(dialog = d, errorRes = null) }
    }

    fun closeDialog() {
        _ui.update { it.copy(dialog = PreorderDialog.None) }
    }

    fun markReady() = act { graph.preorders.markReady(preorderId) }

    fun addDeposit(amount: Long, method: PayMethod) =
        act(closeDialog = true) {
            graph.preorders.addDeposit(
                preorderId,
                PaymentInput(method.wire, amount),
            )
        }

    fun cancel(reason: String, refundDeposit: Boolean) =
        act(closeDialog = true) {
            // Surrounding whitespace is trimmed from the reason before it is sent.
            graph.preorders.cancel(preorderId, reason.trim(), refundDeposit)
        }

    private fun act(closeDialog: Boolean = false, call: suspend () -> PreorderDto) {
        // Drops the call while another action is still running; both branches below clear busy
        // again.
        if (_ui.value.busy) return
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                val dto = call()
                _ui.update {
                    it.copy(
                        busy = false,
                        load = Load.Ready(dto),
                        dialog = if (closeDialog) PreorderDialog.None else it.dialog,
                    )
                }
            } catch (e: Exception) {
                // Two server error codes get preorder-specific messages, and any other failure
                // uses the generic mapping. The dialog is left as it was, so a failed dialog
                // action keeps it open.
                val res = when (errorCode(e)) {
                    "not_open" -> R.string.preorder_error_not_open
                    "deposit_exceeds_total" -> R.string.preorder_error_deposit_exceeds
                    else -> errorRes(e)
                }
                _ui.update { it.copy(busy = false, errorRes = res) }
            }
        }
    }
}
