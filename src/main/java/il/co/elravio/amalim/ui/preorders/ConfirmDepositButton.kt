/*
 * Confirm button for a deposit dialog that passes the amount and pay method to a callback.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.PayMethod

@Composable
private fun ConfirmDepositButton(
    onConfirm: (Long, PayMethod) -> Unit,
    amount: Long?, method: PayMethod?,
    valid: Boolean, busy: Boolean,
) {
    // Taps occur only while valid and not busy, so callers must set valid only when amount and
    // method are both non-null.
    TextButton(
        onClick = { onConfirm(amount!!, method!!) },
        enabled = valid && !busy,
    ) { Text(stringResource(R.string.preorder_deposit_dialog_ok)) }
}
