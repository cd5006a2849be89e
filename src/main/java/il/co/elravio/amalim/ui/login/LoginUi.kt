package il.co.elravio.amalim.ui.login

data class LoginUi(
    val username: String = "",
    val pin: String = "",
    val busy: Boolean = false,
    /** Resource ID for the error message, resolved to a string at render time. */
    val errorRes: Int? = null,
) {
    /**
     * A PIN shorter than 4 characters, a blank username or a request in flight disables submit.
     */
    val canSubmit: Boolean get() = username.isNotBlank() && pin.length >= 4 && !busy
}
