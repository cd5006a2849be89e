/*
 * Holds the state of a user create or edit screen as an immutable value, and derives validation
 * messages and button enablement from its fields. Save and reset-PIN each keep their own busy,
 * error and done flags, and canReset also waits on the save busy flag.
 */
package il.co.elravio.amalim.ui.settings

import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.BranchDto
import il.co.elravio.amalim.data.api.UserAdminDto
import il.co.elravio.amalim.ui.components.Load

data class UserEditUi(
    val isNew: Boolean,
    val load: Load<Unit> = Load.Loading,
    val branches: List<BranchDto> = emptyList(),
    val original: UserAdminDto? = null,

    // -- fields --
    val username: String = "",
    val displayName: String = "",
    val pin: String = "",
    val pinConfirm: String = "",
    val branchId: String? = null,
    val isManager: Boolean = false,
    val isActive: Boolean = true,

    // -- save flow --
    val busy: Boolean = false,
    val errorRes: Int? = null,
    val saved: Boolean = false,

    // -- reset-PIN flow --
    val resetPin: String = "",
    val resetConfirm: String = "",
    val resetBusy: Boolean = false,
    val resetErrorRes: Int? = null,
    val resetDone: Boolean = false,
) {
    /**
     * An empty username shows no error, so the message appears only once typing starts; existing
     * users are never flagged.
     */
    val usernameError: Int?
        get() = if (isNew && username.isNotEmpty() && !PinRules.isValidUsername(username)) {
            R.string.user_edit_username_invalid
        } else null

    // A PIN is only checked when creating a new user.
    val pinProblem: PinRules.Problem?
        get() = if (isNew) PinRules.checkNew(pin, pinConfirm) else null

    /**
     * For a new user, the username must pass isValidUsername here, even while usernameError is
     * null because the field is empty.
     */
    val canSave: Boolean
        get() = !busy &&
            load is Load.Ready &&
            displayName.isNotBlank() &&
            branchId != null &&
            (!isNew || (
                PinRules.isValidUsername(username) && pinProblem == null
            ))

    /**
     * Unlike pinProblem, this is checked whatever isNew is, while canReset limits the reset flow
     * to existing users.
     */
    val resetProblem: PinRules.Problem?
        get() = PinRules.checkNew(resetPin, resetConfirm)

    val canReset: Boolean
        get() = !isNew && !resetBusy && !busy && resetProblem == null
}
