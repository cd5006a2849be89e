/*
 * Shows a stock transfer's bottom actions: a finish button once warnings are given, otherwise
 * banners and a submit button, all read from the shared TransferUi state and sent to the view
 * model.
 */
package il.co.elravio.amalim.ui.stock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.ButtonTone

internal class TransferActions(
    private val warnings: String?,
    private val vm: TransferViewModel,
    private val uiState: State<TransferUi>,
) {
    @Composable
    operator fun invoke() {
        // Any non-null warnings, even empty, show only the finish button; the return skips banners
        // and submit.
        if (warnings != null) {
            BigButton(stringResource(R.string.transfer_finish),
                remember(vm) { vm::finish },
                tone = ButtonTone.Success)
            return
        }

        uiState.value.errorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
        if (!uiState.value.online) {
            Banner(stringResource(R.string.common_offline_hint), ButtonTone.Primary)
        }

        // The callback is kept per vm across recompositions; submit stays disabled until
        // canSubmit.
        BigButton(stringResource(R.string.transfer_submit),
            remember(vm) { vm::submit },
            enabled = uiState.value.canSubmit,
            loading = uiState.value.busy)
    }
}
