/*
 * Each edit writes one field into a single state flow and clears any error shown. Submit checks a
 * snapshot, marks it busy, then calls the repository in the view model scope and records either
 * success or an error string resource.
 */
package il.co.elravio.amalim.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.ApiException
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Drives the change-PIN form: client rules first, then the admin repository call. */
class ChangePinViewModel(private val graph: AppGraph) : ViewModel() {

    private val _ui = MutableStateFlow(ChangePinUi())
    val ui: StateFlow<ChangePinUi> = _ui

    fun setCurrent(value: String) = _ui.update { it.copy(current = value, errorRes = null) }
    fun setPin(value: String) = _ui.update { it.copy(pin = value, errorRes = null) }
    fun setConfirm(value: String) = _ui.update { it.copy(confirm = value, errorRes = null) }

    fun submit() {
        val s = _ui.value
        // Busy is set synchronously before launching, so a repeated tap sees canSubmit false and
        // returns here.
        if (!s.canSubmit) return
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                graph.admin.changePin(s.current, s.pin)
                _ui.update { it.copy(busy = false, done = true) }
            } catch (e: ApiException) {
                // A 401 is shown as a wrong current PIN; every other status goes through the
                // shared error mapping.
                val res = if (e.status == 401) R.string.change_pin_error_wrong_current else errorRes(e)
                _ui.update { it.copy(busy = false, errorRes = res) }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, errorRes = errorRes(e)) }
            }
        }
    }
}
