/*
 * Draws the PIN-reset panel from the UserEditUi state and sends every keystroke to the view model.
 * Red highlights and the message line are worked out from what the state holds: the two PIN
 * strings and resetProblem. The reset button does not reset anything itself. It only sets the
 * shared resetDialog flag, so the caller must show the confirm dialog and act on it.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.PinField
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * The PIN-reset panel: a new PIN + confirmation, the inline rule/match and
 * error messages, and the reset button that opens the confirm dialog.
 */
@Composable
internal fun UserEditResetFields(
    vm: UserEditViewModel,
    uiState: State<UserEditUi>,
    resetDialog: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            stringResource(R.string.user_edit_reset_body),
            style = MaterialTheme.typography.bodyMedium,
            color = AmalimColors.InkSoft,
        )

        // The new-PIN field turns red once it has text that PinRules.isValid rejects, and an empty
        // field is never flagged. remember(vm) keeps the same callback object while vm stays the
        // same.
        PinField(
            value = uiState.value.resetPin,
            onValueChange = remember(vm) { vm::setResetPin },
            label = stringResource(R.string.user_edit_reset_new),
            isError = uiState.value.resetPin.isNotEmpty() && !PinRules.isValid(uiState.value.resetPin),
        )
        // The confirm field turns red only for a Mismatch, so a rule problem with the first PIN
        // does not also mark this field.
        PinField(
            value = uiState.value.resetConfirm,
            onValueChange = remember(vm) { vm::setResetConfirm },
            label = stringResource(R.string.user_edit_reset_confirm),
            isError = uiState.value.resetConfirm.isNotEmpty() &&
                uiState.value.resetProblem == PinRules.Problem.Mismatch,
        )

        // Local validation, shown only once there is something to complain about.
        val problem = uiState.value.resetProblem.takeIf {
            // Nothing shows while the new PIN is empty. A Mismatch also waits until the
            // confirmation has text: for example, "1234" with an empty confirmation shows no
            // message.
            uiState.value.resetPin.isNotEmpty() &&
                !(it == PinRules.Problem.Mismatch && uiState.value.resetConfirm.isEmpty())
        }
        problem?.let {
            Text(
                stringResource(it.res()),
                style = MaterialTheme.typography.bodyMedium,
                color = AmalimColors.Danger,
            )
        }

        // The error banner and the success banner are read from separate fields, so both appear if
        // the state sets both.
        uiState.value.resetErrorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
        if (uiState.value.resetDone) {
            Banner(stringResource(R.string.user_edit_reset_done), ButtonTone.Success)
        }

        QuietButton(
            text = stringResource(R.string.user_edit_reset_action),
            onClick = { resetDialog.value = true },
            enabled = uiState.value.canReset,
        )
    }
}
