/*
 * Renders the scrollable detail body for one pre-order from a PreorderDto, reading the view
 * model's UI state and the connectivity flag each time it composes. The status string picks which
 * banner appears and which action buttons are offered. Actions either open a dialog through the
 * view model or navigate with the NavHostController. Dependencies are held by the constructor, and
 * the object is called as a composable function with the pre-order to show.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.SectionLabel

/** Body of a pre-order: status, the customer, the lines,
 *  the payments, and the actions that fit the status. */
class PreorderDetailContent(
    private val vm: PreorderViewModel,
    private val nav: NavHostController,
    private val uiState: State<PreorderUi>,
    private val names: Map<String, String>,
    private val onlineState: State<Boolean>,
) {
    @Composable
    operator fun invoke(po: PreorderDto) {
        // Reading .value inside the composable subscribes to the State, so going offline or online
        // recomposes and re-evaluates the enabled flags below.
        val online = onlineState.value
        // While s.busy is set, the buttons in the "open" and "ready" branches are disabled; a
        // non-null s.errorRes is shown as a danger banner.
        val s = uiState.value
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            PreorderStatusStepper(po.status, Modifier.padding(vertical = 8.dp))

            s.errorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }

            // Statuses other than "cancelled" and "collected" get no banner here. A null or blank
            // cancelReason falls back to the no-reason text, so "  " shows
            // preorder_cancelled_no_reason.
            when (po.status) {
                "cancelled" -> Banner(
                    po.cancelReason?.takeIf { it.isNotBlank() }
                        ?.let { stringResource(R.string.preorder_cancelled_banner, it) }
                        ?: stringResource(R.string.preorder_cancelled_no_reason),
                    ButtonTone.Danger,
                )
                "collected" -> Banner(
                    stringResource(R.string.preorder_collected_banner),
                    ButtonTone.Success,
                )
            }

            SectionLabel(stringResource(R.string.preorder_section_customer))
            Card { PreorderCustomerCard(po) }

            SectionLabel(stringResource(R.string.preorder_section_lines))
            Card { PreorderLinesCard(po, names) }

            SectionLabel(stringResource(R.string.preorder_section_payments))
            Card { PreorderPaymentsContent(po) }

            // Each listed status gets its own button set; any other status, such as "cancelled",
            // shows no actions.
            when (po.status) {
                "open" -> {
                    QuietButton(
                        stringResource(R.string.preorder_add_deposit),
                        { vm.openDialog(PreorderDialog.Deposit) },
                        enabled = online && !s.busy,
                    )
                    // Edit stays enabled while offline, unlike deposit and cancel, which also need
                    // online; all three are disabled while busy.
                    QuietButton(
                        stringResource(R.string.preorder_edit),
                        { nav.navigate(Routes.preorderEdit(po.id)) },
                        enabled = !s.busy,
                    )
                    QuietButton(
                        stringResource(R.string.preorder_cancel),
                        { vm.openDialog(PreorderDialog.Cancel) },
                        enabled = online && !s.busy,
                    )
                }
                "ready" -> {
                    // The "ready" status offers deposit and cancel but no edit button.
                    QuietButton(
                        stringResource(R.string.preorder_add_deposit),
                        { vm.openDialog(PreorderDialog.Deposit) },
                        enabled = online && !s.busy,
                    )
                    QuietButton(
                        stringResource(R.string.preorder_cancel),
                        { vm.openDialog(PreorderDialog.Cancel) },
                        enabled = online && !s.busy,
                    )
                }
                "collected" -> {
                    // A collected pre-order with no saleId shows no button. This button passes no
                    // enabled argument, so it does not depend on busy or online state.
                    po.saleId?.let { saleId ->
                        QuietButton(
                            stringResource(R.string.preorder_to_sale),
                            { nav.navigate(Routes.saleDetail(saleId)) },
                        )
                    }
                }
            }
        }
    }
}
