/*
 * Draws the scrollable form for creating or editing a user from a shared UI state, and sends each
 * edit back through the view model's setters. Each field reads uiState.value, so a change in state
 * recomposes the form. New users get username and PIN fields. Existing users get a reset section
 * instead. The busy flag disables the username, display name and branch inputs.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.PinField
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * The class holds the view model, the state and the dialog flag, and invoke renders them.
 * resetDialog is only handed on to the reset fields.
 */
internal class UserEditFormContent(
    private val viewModel: UserEditViewModel,
    private val uiState: State<UserEditUi>,
    private val resetDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(data: Unit) {
        // The column scrolls and applies IME padding, so fields stay reachable above the on-screen
        // keyboard.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The username field appears only while isNew is true.
            if (uiState.value.isNew) {
                val username = uiState.value.username
                val onUsernameChanged = viewModel::setUsername
                val label = stringResource(R.string.user_edit_username)
                val usernameError = uiState.value.usernameError
                // A validation error's string resource takes the place of the hint. When
                // usernameError is null, the hint is shown and the field is not flagged as an
                // error.
                val supportingText = usernameError?.let { stringResource(it) } ?: stringResource(R.string.user_edit_username_hint)
                // The ASCII keyboard type limits the soft keyboard offered. The field does not
                // filter the input itself.
                AmalimTextField(username, onUsernameChanged, label, keyboardType = KeyboardType.Ascii, isError = uiState.value.usernameError != null, supportingText = supportingText, enabled = !uiState.value.busy)
            }
            val displayName = uiState.value.displayName
            val onDisplayNameChanged = viewModel::setDisplayName
            val displayNameLabel = stringResource(R.string.user_edit_display_name)
            AmalimTextField(displayName, onDisplayNameChanged, displayNameLabel, enabled = !uiState.value.busy)
            if (uiState.value.isNew) {
                val pin = uiState.value.pin
                val onPinChanged = viewModel::setPin
                val pinLabel = stringResource(R.string.user_edit_pin)
                // An empty PIN is never flagged. A non-empty PIN is flagged as soon as
                // PinRules.isValid rejects it.
                PinField(pin, onPinChanged, pinLabel, isError = uiState.value.pin.length > 0 && !PinRules.isValid(uiState.value.pin))
                val pinConfirm = uiState.value.pinConfirm
                val onPinConfirmChanged = viewModel::setPinConfirm
                val pinConfirmLabel = stringResource(R.string.user_edit_pin_confirm)
                // The confirmation field is flagged only for a Mismatch, and only after something
                // has been typed into it.
                PinField(pinConfirm, onPinConfirmChanged, pinConfirmLabel, isError = uiState.value.pinConfirm.length > 0 && uiState.value.pinProblem == PinRules.Problem.Mismatch)
                val pinProblem = uiState.value.pinProblem
                // A problem is shown only once a PIN is typed; a mismatch waits for the confirmation too.
                val shownProblem = if (
                    pinProblem == null ||
                    uiState.value.pin.length <= 0 ||
                    (pinProblem == PinRules.Problem.Mismatch && uiState.value.pinConfirm.length <= 0)
                ) null else pinProblem
                // Take a PIN of "1234", an empty confirmation and the problem Mismatch.
                // shownProblem is null, so the hint appears in the soft ink colour. Once the
                // confirmation has text, the mismatch message shows in the danger colour.
                val pinMessage = shownProblem?.let { stringResource(it.res()) } ?: stringResource(R.string.user_edit_pin_hint)
                Text(
                    text = pinMessage,
                    color = if (shownProblem != null) AmalimColors.Danger else AmalimColors.InkSoft,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            val branches = uiState.value.branches
            val branchId = uiState.value.branchId
            val onBranchSelected = viewModel::setBranch
            // The last argument is !busy, so the dropdown is disabled while a request runs.
            BranchDropdown(branches, branchId, onBranchSelected, !uiState.value.busy)
            // The dropdown is still drawn with an empty list, and this banner appears below it.
            if (uiState.value.branches.isEmpty()) {
                Banner(stringResource(R.string.user_edit_branch_none), ButtonTone.Primary)
            }
            Card(content = { UserEditSwitches(viewModel, uiState) })
            // errorRes is a nullable string resource id. The danger banner appears only while it
            // is set.
            val errorRes = uiState.value.errorRes
            if (errorRes != null) {
                Banner(stringResource(errorRes), ButtonTone.Danger)
            }
            // The reset section replaces the PIN fields for existing users. It shares resetDialog
            // so that its fields can change the flag.
            if (!uiState.value.isNew) {
                SectionLabel(stringResource(R.string.user_edit_reset_section))
                Card(content = { UserEditResetFields(viewModel, uiState, resetDialog) })
            }
        }
    }
}
