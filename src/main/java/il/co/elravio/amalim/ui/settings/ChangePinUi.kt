/*
 * Holds the change-PIN form state; validity and whether it can be submitted are recomputed from
 * the fields on each read rather than stored.
 */
package il.co.elravio.amalim.ui.settings

import androidx.annotation.StringRes

data class ChangePinUi(
    val current: String = "",
    val pin: String = "",
    val confirm: String = "",
    val busy: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val done: Boolean = false,
) {
    val problem: PinRules.Problem? get() = PinRules.checkChange(current, pin, confirm)
    val canSubmit: Boolean get() = !busy && !done && problem == null
}
