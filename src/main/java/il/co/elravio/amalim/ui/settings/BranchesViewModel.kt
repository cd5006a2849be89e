/*
 * Keeps the branch-management screen state in one StateFlow. It loads branches from graph.admin at
 * construction. After each create, rename or activation change it patches the loaded list rather
 * than refetching. Each mutation sets busyId before launching, clears it on both success and
 * failure, and returns early while busyId is non-null, so only one mutation request runs at a
 * time. Results go through replace, which keeps active branches first, then sorts by name, while
 * failures only set errorRes and leave the list as it was.
 */
package il.co.elravio.amalim.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.data.api.BranchDto
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BranchesViewModel(private val graph: AppGraph) : ViewModel() {
    private val _ui = MutableStateFlow(BranchesUi())
    val ui: StateFlow<BranchesUi> = _ui

    /**
     * Loading starts at construction, so the screen begins in Loading without any call from the
     * UI.
     */
    init { load() }

    fun load() {
        // Clearing errorRes here drops any leftover mutation error when the list is reloaded.
        _ui.update { it.copy(load = Load.Loading, errorRes = null) }
        viewModelScope.launch {
            try {
                val branches = graph.admin.branches()
                // Active first, then alphabetical.
                val sorted = branches.sortedWith(compareByDescending<BranchDto> { it.isActive }.thenBy { it.name })
                _ui.update { it.copy(load = Load.Ready(sorted)) }
            } catch (e: Exception) {
                _ui.update { it.copy(load = Load.Failed(errorRes(e))) }
            }
        }
    }

    fun openNew() = _ui.update { it.copy(dialog = BranchDialog.New, errorRes = null) }
    fun openRename(branch: BranchDto) = _ui.update { it.copy(dialog = BranchDialog.Rename(branch), errorRes = null) }
    fun closeDialog() = _ui.update { it.copy(dialog = null, errorRes = null) }

    fun create(name: String) {
        val clean = name.trim()
        // Names that trim to empty are ignored without feedback, and a non-null busyId blocks a
        // second submit while one is in flight.
        if (clean.isEmpty() || _ui.value.busyId != null) return
        _ui.update { it.copy(busyId = "", errorRes = null) } // no single row is busy; locks controls meanwhile
        viewModelScope.launch {
            try {
                val created = graph.admin.createBranch(clean)
                // The dialog closes only on success, so on failure it stays open with errorRes
                // set.
                _ui.update { it.copy(busyId = null, dialog = null, load = it.load.replace(created)) }
            } catch (e: Exception) {
                _ui.update { it.copy(busyId = null, errorRes = errorRes(e)) }
            }
        }
    }

    fun rename(branch: BranchDto, name: String) {
        val clean = name.trim()
        if (clean.isEmpty() || _ui.value.busyId != null) return
        if (clean == branch.name) { closeDialog(); return } // unchanged, nothing to save
        _ui.update { it.copy(busyId = "", errorRes = null) }
        viewModelScope.launch {
            try {
                val updated = graph.admin.updateBranch(branch.id, clean, null)
                _ui.update { it.copy(busyId = null, dialog = null, load = it.load.replace(updated)) }
            } catch (e: Exception) {
                _ui.update { it.copy(busyId = null, errorRes = errorRes(e)) }
            }
        }
    }

    fun setActive(branch: BranchDto, active: Boolean) {
        // Asking for the state a branch already has does nothing: no request and no busy row.
        if (_ui.value.busyId != null || branch.isActive == active) return
        // Here busyId holds this branch's id so only its row shows as busy, yet being non-null it
        // still blocks every other mutation.
        _ui.update { it.copy(busyId = branch.id, errorRes = null) }
        viewModelScope.launch {
            try {
                val updated = graph.admin.updateBranch(branch.id, null, active)
                _ui.update { it.copy(busyId = null, load = it.load.replace(updated)) }
            } catch (e: Exception) {
                _ui.update { it.copy(busyId = null, errorRes = errorRes(e)) }
            }
        }
    }

    /** Swap in (or add) one branch and keep the active-first / alphabetical ordering. */
    private fun Load<List<BranchDto>>.replace(b: BranchDto): Load<List<BranchDto>> {
        // If the list is not Ready, because it is still Loading or has Failed, the result is a
        // Ready list holding only this branch.
        val current = (this as? Load.Ready)?.data ?: return Load.Ready(listOf(b))
        // Filtering by id first makes rename and toggle replace the old entry, while a new id is
        // simply appended. The sort then places it, so deactivating a branch moves it after every
        // active one.
        val merged = (current.filterNot { it.id == b.id } + b)
            .sortedWith(compareByDescending<BranchDto> { it.isActive }.thenBy { it.name })
        return Load.Ready(merged)
    }
}
