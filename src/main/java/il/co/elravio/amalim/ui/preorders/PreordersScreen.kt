/*
 * Renders the pre-order list for one view model that it gets from the app graph; every filter,
 * search and retry action goes back to that view model, and the screen redraws from the state the
 * view model publishes. Taps on the new-order button or on a row leave the screen through
 * navigation routes. Each row formats one PreorderDto and substitutes resource strings when the
 * customer or pickup date is missing.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.ListPane
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SearchField
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

/** Pre-orders list with a status filter and a search field. */
@Composable
fun PreordersScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // viewModel() keeps one instance per owner, so the factory lambda runs only when no
    // PreordersViewModel exists yet, not on every recomposition.
    val vm: PreordersViewModel = viewModel(factory = factoryOf { PreordersViewModel(graph) })
    // Every new ui value triggers a recomposition, so chips, query text and list always reflect
    // the latest published state.
    val ui by vm.ui.collectAsState()
    // Notify the view model whenever the screen enters composition.
    LaunchedEffect(Unit) { vm.onShown() }
    ScreenScaffold(
        title = stringResource(R.string.preorders_title),
        onBack = { nav.popBackStack() },
        bottomBar = { BottomActions { BigButton(stringResource(R.string.preorders_new), onClick = { nav.navigate(Routes.preorderEdit()) }) } },
    ) { padding ->
        Column(Modifier
            .padding(padding)
            .fillMaxSize()) {
            // The horizontal scroll lets the chips extend past the screen width instead of being
            // squeezed.
            Row(
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One chip is drawn for each entry of PreorderStatus.ALL, and exactly the entry
                // equal to ui.status shows as selected; a click only reports the status to the
                // view model.
                PreorderStatus.ALL.forEach { s ->
                    FilterChip(selected = ui.status == s, onClick = { vm.setStatus(s) }, label = {
                        Text(stringResource(preorderFilterLabelRes(s)))
                    })
                }
            }
            // The field shows ui.query and sends each edit through setQuery, so the view model's
            // state holds the search text.
            SearchField(ui.query, vm::setQuery, stringResource(R.string.preorders_search_hint), Modifier.padding(horizontal = 16.dp))
            // LoadBox receives the load state, vm::reload for retrying, an emptiness test and the
            // empty-state content; the trailing lambda gets the loaded list.
            LoadBox(
                ui.load,
                vm::reload,
                Modifier.fillMaxSize(),
                isEmpty = { it.isEmpty() },
                empty = { EmptyState(stringResource(R.string.preorders_empty_title), stringResource(R.string.preorders_empty_body)) },
            ) { list ->
                ListPane {
                    // Lazy list keys must be unique, so two orders with the same id would throw;
                    // stable keys keep row identity when filtering reorders the list.
                    items(list, key = { it.id }) { item ->
                        PreorderRow(item, onClick = { nav.navigate(Routes.preorder(item.id)) })
                    }
                }
            }
        }
    }
}

@Composable
private fun PreorderRow(order: PreorderDto, onClick: () -> Unit) {
    // The fallback covers both a null customer and a customer whose name is null.
    val customerName = order.customer?.name ?: stringResource(R.string.preorders_customer_unknown)
    // A null label from PickupDate.label shows the no-date text instead.
    val pickup = PickupDate.label(order.pickupDate) ?: stringResource(R.string.preorders_row_no_date)
    Card(onClick = onClick) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets a long name take the leftover width while the status chip keeps
                // its natural size.
                Text(customerName, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                PreorderStatusChip(order.status)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(pickup, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
                Text(Money.display(order.total), style = MaterialTheme.typography.titleMedium,
                    color = AmalimColors.Navy, fontWeight = FontWeight.Black)
            }
            // Outstanding balance is highlighted unless the order is cancelled.
            Text(
                stringResource(R.string.preorders_row_deposit_balance, Money.display(order.depositTotal), Money.display(order.balance)),
                style = MaterialTheme.typography.bodyMedium,
                color = if (order.balance > 0 && order.status != "cancelled") AmalimColors.Warn else AmalimColors.InkSoft,
            )
        }
    }
}
