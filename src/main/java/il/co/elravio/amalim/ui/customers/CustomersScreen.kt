/*
 * Shows the customer list screen. A view model scoped to this navigation entry holds the search
 * text and the matching results as flows, which the screen collects as state so that it recomposes
 * when they change. Typing goes back into the view model through setQuery. The results and the
 * query together decide which of three bodies is shown. Online status comes from the shared app
 * graph, not from the view model. Both actions open the same edit route, with or without a
 * customer id.
 */
package il.co.elravio.amalim.ui.customers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SearchField
import il.co.elravio.amalim.ui.components.factoryOf

/** Customers: a searchable list of customers with a "new customer" action; shows an empty state
 *  when there are no customers or no search matches, and a banner while offline. */
@Composable
fun CustomersScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // viewModel returns the instance already cached for the current owner, so the factory lambda
    // runs only once and later recompositions reuse the same view model.
    val vm: CustomersViewModel = viewModel(factory = factoryOf { CustomersViewModel(graph) })
    val q by vm.query.collectAsState()
    val results by vm.results.collectAsState()
    val online by graph.connectivity.online.collectAsState()

    ScreenScaffold(
        title = stringResource(R.string.customers_title),
        onBack = { nav.popBackStack() },
        bottomBar = {
            BottomActions {
                // Calling customerEdit with no id opens the editor for a new customer, unlike the
                // item click, which passes an id.
                BigButton(stringResource(R.string.customers_new), { nav.navigate(Routes.customerEdit()) })
            }
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            SearchField(q, vm::setQuery, stringResource(R.string.customers_search_hint),
                Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            // The banner is shown in addition to the body below it, so the list stays visible
            // while offline.
            if (!online)
                Banner(text = stringResource(R.string.customers_offline_banner), tone = ButtonTone.Primary,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
            when {
                // This check must come first: no results with a blank query (whitespace counts as
                // blank) means there are no customers at all. The search-specific empty message is
                // shown only when a query has been typed.
                results.isEmpty() && q.isBlank() ->
                    EmptyState(title = stringResource(R.string.customers_empty_title),
                        body = stringResource(R.string.customers_empty_body))
                results.isEmpty() ->
                    EmptyState(title = stringResource(R.string.customers_empty_search), body = "")
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying items by id keeps each row's state tied to its customer while
                    // filtering reorders the list. Ids must be unique, because LazyColumn throws
                    // on duplicate keys.
                    items(results, key = { it.id }) { c ->
                        CustomerItem(c, onClick = { nav.navigate(Routes.customerEdit(c.id)) })
                    }
                }
            }
        }
    }
}
