/*
 * Chooses the bottom actions from the preorder's status. An open preorder offers marking it ready
 * through the view model, and a ready one navigates to its collect route. Both show an offline
 * banner when disconnected.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone

/** The status-dependent bottom bar. */
@Composable
internal fun PreorderActions(
    dto: PreorderDto?,
    vm: PreorderViewModel,
    online: Boolean,
    ui: PreorderUi,
    nav: NavHostController,
) {
    // Nothing is drawn until the preorder is loaded.
    dto ?: return
    // Statuses other than open and ready match no branch and show no bar.
    when (dto.status) {
        "open" -> BottomActions {
            if (!online) Banner(stringResource(R.string.common_offline_hint), ButtonTone.Primary)
            // Marking ready requires connectivity, and busy is passed as loading rather than as a
            // disable.
            BigButton(
                text = stringResource(R.string.preorder_mark_ready),
                onClick = vm::markReady,
                tone = ButtonTone.Success,
                enabled = online,
                loading = ui.busy,
            )
        }
        // Ready → collect screen.
        "ready" -> BottomActions {
            if (!online) Banner(stringResource(R.string.common_offline_hint), ButtonTone.Primary)
            // Unlike mark ready, this stays enabled offline and is disabled only while busy.
            BigButton(
                text = stringResource(R.string.preorder_collect),
                onClick = { nav.navigate(Routes.preorderCollect(dto.id)) },
                enabled = !ui.busy,
            )
        }
    }
}
