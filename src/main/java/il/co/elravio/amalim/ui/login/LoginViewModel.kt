package il.co.elravio.amalim.ui.login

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

/**
 * Owns the username/PIN entry. [login] only submits when the form can be submitted, then hands
 * the attempt to the [AppGraph].
 *
 * Failures map to messages: 401 → wrong credentials, 429 → locked out, anything else → [errorRes].
 */
class LoginViewModel(private val graph: AppGraph) : ViewModel() {

    private val _ui = MutableStateFlow(LoginUi())
    val ui: StateFlow<LoginUi> = _ui

    /**
     * Any edit clears the previous error, so a stale failure message never sits beside new input.
     */
    fun setUsername(v: String) = _ui.update { it.copy(username = v, errorRes = null) }
    fun setPin(v: String) = _ui.update { it.copy(pin = v, errorRes = null) }

    fun login() {
        // The form is captured before launching, so edits made while the request runs don't change
        // the credentials sent.
        val s = _ui.value
        // A blank or incomplete form, or a login already in flight, stops here, so a double tap
        // never sends a second request.
        if (!s.canSubmit) return
        _ui.update { it.copy(busy = true, errorRes = null) }
        viewModelScope.launch {
            try {
                graph.login(s.username, s.pin)
                // Signed in: the form goes back to its empty start for the next sign-in.
                _ui.value = LoginUi()
            } catch (e: ApiException) {
                val messageRes = when (e.status) {
                    401 -> R.string.login_error_credentials
                    429 -> R.string.login_error_locked
                    else -> errorRes(e)
                }
                _ui.update { it.copy(busy = false, errorRes = messageRes) }
            } catch (e: Exception) {
                _ui.update { it.copy(busy = false, errorRes = errorRes(e)) }
            }
        }
    }
}
