/*
 * Lets the user collect payment for one preorder. It creates a view model bound to the preorder
 * id, watches that model's UI state and the app's connectivity, and draws the loaded preorder
 * through PreorderCollectColumn inside a scaffold. The bottom bar appears only after loading
 * succeeds. It turns the current PayCheck into the button label, shows any change due and an
 * offline banner, and calls collect. Once the model reports a sale id, the screen moves to that
 * sale's detail and removes itself from the back stack.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.core.PayCheck
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

@Composable
fun PreorderCollectScreen(nav: NavHostController, preorderId: String) {
    val graph = LocalAppGraph.current
    // viewModel() reuses an existing instance for this back stack entry, so the factory lambda
    // runs only the first time and later preorderId values do not rebuild the model.
    val vm: PreorderCollectViewModel =
        viewModel(
            factory = factoryOf { PreorderCollectViewModel(graph, preorderId) },
        )
    // The State object is kept as well as the delegated value, because it is passed to
    // PreorderCollectColumn so that column can read the state itself.
    val uiState = vm.ui.collectAsState()
    val ui by uiState
    val online by graph.connectivity.online.collectAsState()

    // When the collection commits, the VM gives us back the new sale id — jump
    // to its detail screen, replacing this one.
    LaunchedEffect(ui.doneSaleId) {
        // The effect restarts whenever doneSaleId changes, and a null id does nothing, so
        // navigation happens only after a commit.
        ui.doneSaleId?.let { saleId ->
            nav.navigate(Routes.saleDetail(saleId)) {
                // Popping the collect route inclusively means Back from the sale detail skips this
                // screen rather than returning to a collection that has already been committed.
                popUpTo("preorders/{preorderId}/collect") { inclusive = true }
            }
        }
    }

    val check = ui.check
    // Each PayCheck case picks its own label. For example, Missing formats its amount into the
    // text, and CreditNeedsCustomer and Incomplete share one string.
    val actionLabel =
        when (check) {
            is PayCheck.Ok -> stringResource(R.string.preorder_collect_action)
            PayCheck.NoMethod -> stringResource(R.string.preorder_collect_no_method)
            is PayCheck.Missing ->
                stringResource(
                    R.string.preorder_collect_missing,
                    Money.display(check.amount),
                )
            PayCheck.OverTotal -> stringResource(R.string.preorder_collect_over_total)
            PayCheck.CreditNeedsCustomer -> stringResource(R.string.preorder_collect_incomplete)
            PayCheck.Incomplete -> stringResource(R.string.preorder_collect_incomplete)
        }

    ScreenScaffold(
        title = stringResource(R.string.preorder_collect_title),
        subtitle = (ui.load as? Load.Ready)?.data?.customer?.name,
        onBack = { nav.popBackStack() },
        bottomBar = {
            // Only offer the action once the preorder loaded.
            if (ui.load is Load.Ready) {
                BottomActions {
                    if (!online) {
                        Banner(
                            text = stringResource(R.string.common_offline_hint),
                            tone = ButtonTone.Primary,
                        )
                    }
                    // Change is shown only for an Ok check with a positive amount, so a change of
                    // 0L shows nothing.
                    if (check is PayCheck.Ok && check.change > 0L) {
                        Text(
                            stringResource(
                                R.string.preorder_collect_change,
                                Money.display(check.change),
                            ),
                            color = AmalimColors.Success,
                            style = MaterialTheme.typography.titleLarge,
                        )
                    }
                    BigButton(
                        text = actionLabel,
                        onClick = vm::collect,
                        tone = ButtonTone.Success,
                        enabled = ui.canCollect && online,
                        loading = ui.busy,
                    )
                }
            }
        },
    ) { inner ->
        LoadBox(
            load = ui.load,
            onRetry = vm::load,
            modifier = Modifier.padding(inner),
        ) { preorder ->
            PreorderCollectColumn(vm, uiState)(preorder)
        }
    }
}
