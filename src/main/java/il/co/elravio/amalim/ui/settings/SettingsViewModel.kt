/*
 * Exposes the settings screen's data and actions. It turns the session, branches, last catalog
 * refresh time, pending and failed sale counts from the app graph into StateFlows, and passes
 * connectivity through as is. Refresh and logout progress is kept in a private SettingsUi flow.
 * Both refresh and logout check their own flag before launching work in viewModelScope, so a
 * repeated call does nothing while the work runs.
 */
package il.co.elravio.amalim.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.session.UserSession
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(private val graph: AppGraph) : ViewModel() {

    private val _ui = MutableStateFlow(SettingsUi())
    val ui: StateFlow<SettingsUi> = _ui

    /**
     * Upstream collection stops 5 seconds after the last subscriber leaves, so a short gap such as
     * a rotation keeps it running. Null is shown until the first emission.
     */
    val session: StateFlow<UserSession?> = graph.session.session
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val branches: StateFlow<List<BranchEntity>> = graph.catalog.branches()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val lastRefreshAt: StateFlow<Long?> = graph.catalog.lastRefreshAt
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val pendingCount: StateFlow<Int> = graph.sales.pendingCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    val failedCount: StateFlow<Int> = graph.sales.failedCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    val online: StateFlow<Boolean> = graph.connectivity.online

    fun refresh() {
        if (_ui.value.refreshing) return
        // Clears the previous error and done flag so the screen reflects only this attempt.
        _ui.update { it.copy(refreshing = true, refreshErrorRes = null, refreshDone = false) }
        viewModelScope.launch {
            try {
                graph.catalog.refresh()
                _ui.update { it.copy(refreshing = false, refreshDone = true) }
            } catch (t: Exception) {
                // Any Exception is mapped through errorRes to a resource id, and refreshDone stays
                // false.
                _ui.update { it.copy(refreshing = false, refreshErrorRes = errorRes(t)) }
            }
        }
    }

    fun sendNow() = graph.connectivity.requestNow()

    fun logout() {
        if (_ui.value.loggingOut) return
        // This class never sets loggingOut back to false, so later logout calls return early.
        _ui.update { it.copy(loggingOut = true) }
        viewModelScope.launch { graph.logout() }
    }
}
