/*
 * Shows the account switches from UserEditUi state, and sends each change straight to the matching
 * view-model setter. The new value then comes back through the state as checked.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.SwitchRow

/**
 * The toggles: manager and, for an existing account only, whether the account
 * is active. Both are disabled while the screen is busy.
 */
@Composable
internal fun UserEditSwitches(vm: UserEditViewModel, uiState: State<UserEditUi>) {
    Column {
        // remember(vm) hands SwitchRow the same method-reference object across recompositions for
        // as long as vm stays the same.
        SwitchRow(
            label = stringResource(R.string.user_edit_manager),
            checked = uiState.value.isManager,
            onCheckedChange = remember(vm) { vm::setManager },
            hint = stringResource(R.string.user_edit_manager_hint),
            enabled = !uiState.value.busy,
        )

        // For a new account the active row is left out entirely rather than shown disabled.
        if (!uiState.value.isNew) {
            SwitchRow(
                label = stringResource(R.string.user_edit_active),
                checked = uiState.value.isActive,
                onCheckedChange = remember(vm) { vm::setActive },
                hint = stringResource(R.string.user_edit_active_hint),
                enabled = !uiState.value.busy,
            )
        }
    }
}
