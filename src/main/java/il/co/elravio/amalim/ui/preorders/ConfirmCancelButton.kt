/*
 * Confirm button for a cancel dialog that hands the entered reason and the refund choice to a
 * callback.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R

@Composable
private fun ConfirmCancelButton(
    onConfirm: (String, Boolean) -> Unit,
    reason: String, refund: Boolean,
    deposit: Long, busy: Boolean,
) {
    // Refund is sent as false when deposit is 0 or below; a blank reason or a busy state disables
    // the button.
    TextButton(
        onClick = { onConfirm(reason, refund && deposit > 0) },
        enabled = reason.isNotBlank() && !busy,
    ) { Text(stringResource(R.string.preorder_cancel_dialog_ok)) }
}
