/*
 * Fetches branches, then users, from the admin API, groups the users by branch and publishes the
 * result through ui; a call made while a fetch is running is ignored, and once data is shown a
 * refresh keeps it visible.
 */
package il.co.elravio.amalim.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.api.UserAdminDto
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Users screen: users grouped by branch. */
class UsersViewModel(private val graph: AppGraph) : ViewModel() {
    private val _ui = MutableStateFlow(UsersUi())
    val ui: StateFlow<UsersUi> = _ui
    private var job: Job? = null

    fun load() {
        // Drops the call while a fetch is still running, so two requests never race to write _ui.
        if (job?.isActive == true) return
        // Loading replaces any state but Ready, so a retry after Failed shows progress while a
        // refresh keeps the current list.
        if (_ui.value.load !is Load.Ready) _ui.update { it.copy(load = Load.Loading) }
        _ui.update { it.copy(refreshErrorRes = null) }
        job = viewModelScope.launch {
            try {
                // Maps branch id to name; if two branches share an id, the last name wins.
                val branches = graph.admin.branches().associate { it.id to it.name }
                val users = graph.admin.users()
                // Users whose branchId matches no branch get a null name and sort last; within a
                // group, active users come first, then by display name.
                val groups = users.groupBy { it.branchId }
                    .map { (branchId, list) ->
                        UserGroup(branchId, branches[branchId], list.sortedWith(compareByDescending<UserAdminDto> { it.isActive }.thenBy { it.displayName }))
                    }
                    .sortedWith(compareBy({ it.branchName == null }, { it.branchName }))
                _ui.update { it.copy(load = Load.Ready(groups)) }
            } catch (e: Exception) {
                // A failed first load replaces the screen with an error; a failed refresh keeps
                // the old list and only sets refreshErrorRes.
                if (_ui.value.load !is Load.Ready) _ui.update { it.copy(load = Load.Failed(errorRes(e))) }
                else _ui.update { it.copy(refreshErrorRes = errorRes(e)) }
            }
        }
    }
}
