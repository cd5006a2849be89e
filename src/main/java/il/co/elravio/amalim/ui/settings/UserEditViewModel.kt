/*
 * Backs the screen for adding or editing a user, publishing all of its state through one StateFlow
 * of UserEditUi. load() fetches the branch catalog and then either picks a default branch (add
 * mode) or copies the stored user into the form (edit mode), keeping that user as original. The
 * setters change one field and clear the matching error. save() either creates the user or sends a
 * patch with only the changed fields. resetPin() is a separate edit-mode action with its own busy,
 * error and done fields.
 */
package il.co.elravio.amalim.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.ApiException
import il.co.elravio.amalim.data.api.UserCreateRequest
import il.co.elravio.amalim.data.api.UserPatchRequest
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.errorCode
import il.co.elravio.amalim.ui.components.errorRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UserEditViewModel(
    private val graph: AppGraph,
    private val userId: String?,          // null ⇒ add mode
) : ViewModel() {
    /**
     * The constructor flag is true exactly when userId is null, so add mode is fixed for the life
     * of this instance.
     */
    private val _ui = MutableStateFlow(UserEditUi(userId == null))
    val ui: StateFlow<UserEditUi> = _ui

    /**
     * Loading starts as soon as the instance is built; load() stays public so a Failed state can
     * be retried.
     */
    init { load() }

    fun load() {
        // Loading is set before the coroutine starts, so the screen shows progress at once.
        _ui.update { it.copy(load = Load.Loading) }
        viewModelScope.launch {
            try {
                // Add mode: defaults from the session + branch catalog. Edit mode: find the user in
                // the full /users list.
                val branches = graph.admin.branches()
                    .sortedBy { it.name } // active + inactive
                if (userId == null) {
                    val session = graph.session.sessionOnce()  // one-shot read; not a Flow collect
                    // The session's branch is used only if it exists in the catalog and is active;
                    // otherwise the first active branch in name order is used. For example, with
                    // an inactive session branch and catalog [Alpha active, Beta active], Alpha is
                    // chosen. If no branch is active, the default is null.
                    val defaultBranch = session?.activeBranchId?.takeIf { id -> branches.any { it.id == id && it.isActive } }
                        ?: branches.firstOrNull { it.isActive }?.id
                    _ui.update {
                        it.copy(
                            load = Load.Ready(Unit),
                            branches = branches.filter { b -> b.isActive },
                            branchId = it.branchId ?: defaultBranch,
                        )
                    }
                } else {
                    // The whole user list is fetched and searched locally; if the id is missing,
                    // loading fails with a not-found message instead of showing a form.
                    val user = graph.admin.users().firstOrNull { it.id == userId }
                    if (user == null) {
                        _ui.update { it.copy(load = Load.Failed(R.string.user_edit_not_found)) }
                        return@launch
                    }
                    // Active branches, plus the user's own branch even if it is inactive.
                    val catalog = branches.filter { b -> b.isActive || b.id == user.branchId }
                    _ui.update {
                        it.copy(
                            load = Load.Ready(Unit),
                            branches = catalog,
                            original = user,
                            username = user.username,
                            displayName = user.displayName,
                            branchId = user.branchId,
                            isManager = user.isManager,
                            isActive = user.isActive,
                        )
                    }
                }
            } catch (e: Exception) {
                _ui.update { it.copy(load = Load.Failed(errorRes(e))) }
            }
        }
    }

    /**
     * The username is normalized as it is typed: it is lowercased and every whitespace character
     * is dropped, so "Ab C" becomes "abc".
     */
    fun setUsername(v: String) = _ui.update { it.copy(username = v.lowercase().filterNot { ch -> ch.isWhitespace() }, errorRes = null) }
    fun setDisplayName(v: String) = _ui.update { it.copy(displayName = v, errorRes = null) }
    fun setPin(v: String) = _ui.update { it.copy(pin = v, errorRes = null) }
    fun setPinConfirm(v: String) = _ui.update { it.copy(pinConfirm = v, errorRes = null) }
    fun setBranch(id: String) = _ui.update { it.copy(branchId = id, errorRes = null) }
    fun setManager(v: Boolean) = _ui.update { it.copy(isManager = v, errorRes = null) }
    fun setActive(v: Boolean) = _ui.update { it.copy(isActive = v, errorRes = null) }
    /**
     * Editing either reset field also clears resetDone, so an earlier success message disappears.
     */
    fun setResetPin(v: String) = _ui.update { it.copy(resetPin = v, resetErrorRes = null, resetDone = false) }
    fun setResetConfirm(v: String) = _ui.update { it.copy(resetConfirm = v, resetErrorRes = null, resetDone = false) }

    fun save() {
        // The request is built from this snapshot, so edits made while the call runs are not sent.
        val state = _ui.value
        if (!state.canSave) return
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                if (state.isNew) {
                    graph.admin.createUser(
                        UserCreateRequest(
                            username = PinRules.normalizeUsername(state.username),
                            displayName = state.displayName.trim(),
                            pin = state.pin,
                            branchId = state.branchId!!,
                            isManager = state.isManager,
                        ),
                    )
                } else {
                    // original is set only by a successful edit-mode load.
                    val orig = state.original!!
                    // Each field is null when it equals the stored value, so the patch carries
                    // only changes; the display name is compared after trimming.
                    val patch = UserPatchRequest(
                        displayName = state.displayName.trim().takeIf { it != orig.displayName },
                        branchId = state.branchId.takeIf { it != orig.branchId },
                        isManager = state.isManager.takeIf { it != orig.isManager },
                        isActive = state.isActive.takeIf { it != orig.isActive },
                    )
                    // A patch that is all null makes no network call, but saved is still set
                    // below.
                    if (patch != UserPatchRequest()) {
                        graph.admin.updateUser(orig.id, patch)
                    }
                }
                // The same success flag is used for create and update.
                _ui.update { it.copy(busy = false, saved = true) }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, errorRes = adminErrorRes(e)) }
            }
        }
    }

    /** Separate ad-hoc admin PIN reset. */
    fun resetPin() {
        val state = _ui.value
        // The reset needs a stored user, so it does nothing in add mode.
        val orig = state.original ?: return
        if (!state.canReset) return
        _ui.update { it.copy(resetBusy = true, resetErrorRes = null, resetDone = false) }
        viewModelScope.launch {
            try {
                graph.admin.resetPin(orig.id, state.resetPin)
                // Both PIN fields are cleared on success so the PIN does not stay in the UI state.
                _ui.update { it.copy(resetBusy = false, resetDone = true, resetPin = "", resetConfirm = "") }
            } catch (e: Exception) {
                _ui.update { it.copy(resetBusy = false, resetErrorRes = adminErrorRes(e)) }
            }
        }
    }

    /** Maps a 422 "self_lockout" error to its dedicated message; anything else to the generic error res. */
    private fun adminErrorRes(e: Throwable): Int {
        // Only an ApiException with status 422 and the self_lockout code gets the dedicated
        // message; every other failure uses the shared mapping.
        if (e is ApiException && e.status == 422 && errorCode(e) == "self_lockout") {
            return R.string.user_edit_error_self_lockout
        }
        return errorRes(e)
    }
}
