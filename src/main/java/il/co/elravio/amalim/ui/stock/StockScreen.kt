/*
 * Renders the stock list for one branch and routes the user to the receive, adjust, transfer and
 * product screens. A view model built from the app graph publishes a single ui state that the
 * screen collects. Every read below comes from that state, and user input flows back only through
 * setBranch, setQuery and refresh. The top bar holds the branch picker and refresh, and the bottom
 * bar holds the navigation actions. The body shows a search field, then at most one banner, then a
 * loading, empty, no-results or list view. Each list row gets its available count from availableOf
 * before StockRowCard draws it.
 */
package il.co.elravio.amalim.ui.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.LoadingState
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.SearchField
import il.co.elravio.amalim.ui.components.BranchPicker
import il.co.elravio.amalim.ui.components.availableOf
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Stock overview: available quantity per product for the selected branch.
 *
 * Rules implemented here:
 *  - branch selection is shown to managers only;
 *  - a visible stale indicator whenever the loaded snapshot is stale;
 *  - refresh is presented only as a compact top-bar action, not as the
 *    primary action.
 */
@Composable
fun StockScreen(nav: NavHostController) {
    // The graph is read from the composition local so the factory below can pass it to the view
    // model.
    val graph = LocalAppGraph.current
    // The factory runs only when the current ViewModelStoreOwner holds no StockViewModel yet, so
    // later recompositions reuse the same instance and its state.
    val vm: StockViewModel = viewModel(factory = factoryOf { StockViewModel(graph) })
    // collectAsState recomposes the screen on every new ui emission, so all branches below read
    // the same snapshot.
    val ui by vm.ui.collectAsState()

    ScreenScaffold(
        title = stringResource(R.string.stock_title),
        onBack = { nav.popBackStack() },
        actions = {
            // Manager-only branch selection.
            if (ui.isManager) BranchPicker(ui.branches, ui.branchId, onSelect = { branchId ->
                branchId?.let { vm.setBranch(it) }
            })
            // Secondary, compact refresh action with a 56dp touch target,
            // never the page's primary action.
            IconButton(
                onClick = vm::refresh,
                modifier = Modifier.size(56.dp),
                enabled = !ui.refreshing,
            ) {
                // While refreshing, a spinner replaces the icon and the button is disabled, so
                // this button cannot start a second refresh until refreshing turns false.
                if (ui.refreshing) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), color = AmalimColors.Navy, strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Filled.Refresh, contentDescription = stringResource(R.string.common_refresh))
                }
            }
        },
        bottomBar = {
            BottomActions {
                // Primary action: receive stock.
                BigButton(
                    text = stringResource(R.string.stock_action_receive),
                    onClick = { nav.navigate(Routes.purchaseNew()) },
                )
                // Both secondary buttons use weight(1f), so they split the row width equally after
                // the 10dp gap.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    QuietButton(
                        text = stringResource(R.string.stock_action_adjust),
                        onClick = { nav.navigate(Routes.adjust()) },
                        modifier = Modifier.weight(1f),
                    )
                    QuietButton(
                        text = stringResource(R.string.stock_action_transfer),
                        onClick = { nav.navigate(Routes.TRANSFER) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        },
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding).fillMaxSize()) {
            // The field shows ui.query rather than local text, so typed text appears only after
            // setQuery makes the view model publish it back.
            SearchField(
                value = ui.query,
                onChange = vm::setQuery,
                placeholder = stringResource(R.string.stock_search_hint),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )

            // ui.errorRes is copied into a local so the null check below smart-casts it to a
            // non-null resource id for stringResource.
            val errorRes = ui.errorRes
            when {
                // The when picks the first match, so an error banner replaces the stale banner.
                // With an error and stale data, only the error shows.
                errorRes != null -> Banner(
                    text = stringResource(errorRes),
                    tone = ButtonTone.Danger,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                )
                // A visible, non-dismissible freshness indicator whenever the
                // loaded snapshot is stale; a missing lastRefreshAt means it
                // was never refreshed.
                ui.loaded && ui.stale -> Banner(
                    text = ui.lastRefreshAt?.let {
                        // The value returned by StockLogic.clock fills the placeholder in
                        // common_stale_since. A null lastRefreshAt falls through to the
                        // never-refreshed text.
                        stringResource(R.string.common_stale_since, StockLogic.clock(it))
                    } ?: stringResource(R.string.stock_never_refreshed),
                    tone = ButtonTone.Primary,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                )
            }

            when {
                // Loading is checked before emptiness so an empty list that is still loading is
                // not shown as empty stock. If allRows is empty there is no stock at all. If only
                // rows is empty, the query filtered every row out.
                !ui.loaded -> LoadingState()
                ui.allRows.isEmpty() -> EmptyState(
                    title = stringResource(R.string.stock_empty_title),
                    body = stringResource(R.string.stock_empty_body),
                )
                ui.rows.isEmpty() -> EmptyState(
                    title = stringResource(R.string.stock_no_results_title),
                    body = stringResource(R.string.stock_no_results_body),
                )
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Items are keyed by product id, so ids must be unique within rows; Compose
                    // rejects duplicate keys. availableOf gets the full allRows and ui.components,
                    // so a row's figure can depend on products the search hides.
                    items(ui.rows, key = { it.product.id }) { row ->
                        val available = availableOf(row, ui.allRows, ui.components)
                        StockRowCard(row = row, available = available) {
                            // Tapping a card opens the product route built from that row's product
                            // id.
                            nav.navigate(Routes.product(row.product.id))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one product card: name, an optional set chip and the price on the left, and the available
 * count with an optional reserved line on the right. The whole card calls onClick.
 */
@Composable
private fun StockRowCard(row: StockRow, available: Int, onClick: () -> Unit) {
    Card(onClick = onClick) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The left column takes weight(1f), so it absorbs leftover width and the count column
            // keeps its natural width.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(row.product.displayName, style = MaterialTheme.typography.titleLarge)
                    // The chip appears only for products flagged isSet.
                    if (row.product.isSet) {
                        Chip(stringResource(R.string.kind_set))
                    }
                }
                // The price is formatted by Money.display and drawn in the softer ink colour under
                // the name.
                Text(
                    Money.display(row.product.price),
                    style = MaterialTheme.typography.bodyMedium,
                    color = AmalimColors.InkSoft,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // A negative available count is drawn in the danger colour. For example, -2 is
                // red, while 0 and 5 are navy.
                Text(
                    text = available.toString(),
                    style = MaterialTheme.typography.headlineMedium,
                    color = if (available < 0) AmalimColors.Danger else AmalimColors.Navy,
                )
                // The reserved line appears only when reservedQty is above zero. A zero or
                // negative value hides it.
                if (row.reservedQty > 0) {
                    Text(
                        stringResource(R.string.picker_reserved, row.reservedQty),
                        style = MaterialTheme.typography.labelMedium,
                        color = AmalimColors.InkFaint,
                    )
                }
            }
        }
    }
}
