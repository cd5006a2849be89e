/*
 * Shows a searchable product catalog. The screen gets a view model built from the app graph,
 * collects its UI state and renders one of four states: loading, an empty catalog, no search
 * matches, or kind sections with product rows. Text typed in the search field goes to the view
 * model through setQuery, and the screen recomposes from the new state it publishes. Each row
 * opens the product edit route with that product's id, while the bottom button opens the same
 * route without an id.
 */
package il.co.elravio.amalim.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import il.co.elravio.amalim.data.db.ProductEntity
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.LoadingState
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SearchField
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.kindLabelRes
import il.co.elravio.amalim.ui.theme.AmalimColors

/** Product catalog grouped by kind, with search; tapping a row opens the product for editing. */
@Composable
fun CatalogScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // viewModel only calls the factory lambda when no CatalogViewModel exists yet for this
    // back-stack entry, so the query and loaded data survive recomposition and configuration
    // changes.
    val vm: CatalogViewModel = viewModel(factory = factoryOf { CatalogViewModel(graph) })
    // Every change to the view model's state recomposes the screen from this value.
    val ui by vm.ui.collectAsState()

    ScreenScaffold(
        title = stringResource(R.string.catalog_title),
        onBack = { nav.popBackStack() },
        bottomBar = { BottomActions { BigButton(stringResource(R.string.catalog_action_new), onClick = { nav.navigate(Routes.productEdit()) }) } },
    ) { inner ->
        Column(Modifier.padding(inner).fillMaxSize()) {
            // The field shows ui.query and reports every edit to the view model. The list below
            // then reflects whatever filtering the view model applies.
            SearchField(ui.query, vm::setQuery, stringResource(R.string.catalog_search_hint), Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            // The order of these checks matters. loaded is tested first, so a catalog that is
            // still loading is never shown as empty. total == 0 is tested before groups.isEmpty()
            // to tell an empty catalog apart from a search that matches nothing. For example, with
            // total 5 and a query that filters out every product, groups is empty and the
            // no-results message appears.
            when {
                !ui.loaded -> LoadingState()
                ui.total == 0 -> EmptyState(stringResource(R.string.catalog_empty_title), stringResource(R.string.catalog_empty_body))
                ui.groups.isEmpty() -> EmptyState(stringResource(R.string.catalog_no_results_title), stringResource(R.string.catalog_no_results_body))
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // LazyColumn keys must be unique across all of its items, so a product id may
                    // appear in only one group. Section keys use a "kind-" prefix to keep them
                    // apart from product keys.
                    ui.groups.forEach { group ->
                        item(key = "kind-${group.kind}") { SectionLabel(stringResource(kindLabelRes(group.kind))) }
                        items(group.products, key = { it.id }) { product ->
                            CatalogRow(product) { nav.navigate(Routes.productEdit(product.id)) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CatalogRow(product: ProductEntity, onClick: () -> Unit) {
    Card(onClick = onClick) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Inactive products stay in the list but use the faint ink colour and get a
                    // chip, so they can still be opened and edited.
                    Text(product.displayName, color = if (product.isActive) AmalimColors.Ink else AmalimColors.InkFaint, style = MaterialTheme.typography.titleLarge)
                    if (!product.isActive) Chip(stringResource(R.string.catalog_inactive))
                }
                // When cost is null, only the price is shown. Otherwise the cost is appended after
                // a separator, using the picker_cost string.
                val priceText = product.cost?.let {
                    "${Money.display(product.price)} · ${stringResource(R.string.picker_cost, Money.display(it))}"
                } ?: Money.display(product.price)
                Text(priceText, color = if (product.isActive) AmalimColors.InkSoft else AmalimColors.InkFaint, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
