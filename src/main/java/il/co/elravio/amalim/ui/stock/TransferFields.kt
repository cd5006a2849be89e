package il.co.elravio.amalim.ui.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.BranchPicker
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Reads uiState.value during composition, so any change to TransferUi redraws these fields.
 */
internal class TransferFields(
    private val uiState: State<TransferUi>,
    private val vm: TransferViewModel,
) {
    @Composable
    operator fun invoke() {
        Column {
            // The source branch is shown as text only; nothing here lets the user change it.
            KeyValueRow(stringResource(R.string.transfer_from), uiState.value.fromName, strong = true)

            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.transfer_to),
                    style = MaterialTheme.typography.bodyLarge, color = AmalimColors.InkSoft)
                // With no targets the picker is not shown, so toId cannot be set from this screen.
                if (uiState.value.targets.isEmpty()) {
                    // No other branch to send to — say so.
                    Text(stringResource(R.string.transfer_no_other_branches),
                        style = MaterialTheme.typography.bodyMedium, color = AmalimColors.Danger)
                } else {
                    // toId is the current selection, and null means no pick. Picks go to vm.setTo
                    // through a callback kept per vm; the picker offers no "all" entry, so null
                    // never comes back.
                    BranchPicker(uiState.value.targets, uiState.value.toId,
                        remember(vm) { { id: String? -> id?.let(vm::setTo) } })
                }
            }

            // Nudge only while the pick is actually missing.
            if (uiState.value.targets.isNotEmpty() && uiState.value.toId == null) {
                // An empty targets list is excluded because the no-other-branches message already
                // explains that case.
                Text(stringResource(R.string.transfer_pick_to),
                    style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkFaint)
            }
        }
    }
}
