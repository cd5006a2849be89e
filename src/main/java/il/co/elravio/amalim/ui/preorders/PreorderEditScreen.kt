/*
 * Renders the create-or-edit form for a preorder, driven entirely by the ui state flow of a
 * PreorderEditViewModel. Every field edit goes to a ViewModel setter, and the new value comes back
 * through ui on the next recomposition. Connectivity, the active branch's stock rows and the
 * catalog components are collected from the app graph, so the connection warning and product
 * picker stay current. Two local flags open the customer picker and the product sheet, and a newly
 * created customer's id comes back through the back stack's savedStateHandle. Once a save sets
 * ui.savedId, an effect navigates away, and the route it takes depends on whether a preorderId was
 * given.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.CustomerPicker
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ProductPicker
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf

/**
 * Create / edit a preorder — the shared form keyed on an optional `preorderId` route arg.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PreorderEditScreen(nav: NavHostController, preorderId: String?) {
    val graph = LocalAppGraph.current
    // The factory captures graph and preorderId, so the ViewModel keeps the id it was created with
    // for as long as it lives; a null id means a new preorder.
    val viewModel: PreorderEditViewModel = viewModel(
        factory = factoryOf { PreorderEditViewModel(graph, preorderId) },
    )
    val uiState = viewModel.ui.collectAsState()
    val ui by uiState
    val online by graph.connectivity.online.collectAsState()

    // activeBranchId starts as null until the session emits, and stockRows is re-queried with
    // whatever branch id is current; both lists start empty, so the product picker always has
    // lists to show.
    val activeBranchId by graph.session.activeBranchId.collectAsState(initial = null)
    val stockRows by graph.catalog.stockRows(activeBranchId.orEmpty()).collectAsState(initial = emptyList())
    val components by graph.catalog.components().collectAsState(initial = emptyList())

    // These flags are only read at the bottom of this function, where they decide whether the
    // customer picker or the product sheet is composed; the form sets them to open either.
    val showCustomersState = remember { mutableStateOf(false) }
    var showCustomers by showCustomersState
    val showProductsState = remember { mutableStateOf(false) }
    var showProducts by showProductsState

    // Result from the "new customer" screen, passed back through the back stack entry's savedStateHandle.
    val saved = remember { nav.currentBackStackEntry?.savedStateHandle }
    // The flow is null when there is no current back stack entry, and then newCustomerId stays
    // null and the effect below does nothing.
    val customerIdFlow = remember(saved) { saved?.getStateFlow<String?>(RESULT_CUSTOMER_ID, null) }
    val newCustomerId = customerIdFlow?.collectAsState()?.value
    LaunchedEffect(newCustomerId) {
        // The key is cleared before the customer is applied, so the same id is not picked again
        // later; clearing it changes newCustomerId to null, which re-runs this effect and returns
        // at once.
        val id = newCustomerId ?: return@LaunchedEffect
        saved?.set(RESULT_CUSTOMER_ID, null)
        viewModel.pickCustomerById(id)
    }

    // After a successful save: creating a new order replaces this route with the order screen; editing an existing one just goes back.
    LaunchedEffect(ui.savedId) {
        val id = ui.savedId ?: return@LaunchedEffect
        // A null preorderId means create mode. Popping the edit route pattern inclusively removes
        // this form, so going back from the new order's screen skips it.
        if (preorderId == null) {
            nav.navigate(Routes.preorder(id)) { popUpTo("preorders/edit?preorderId={preorderId}") { inclusive = true } }
        } else {
            // In edit mode the caller's screen is already on the back stack, so going back is
            // enough.
            nav.popBackStack()
        }
    }

    // The labels follow ui.isEdit as reported by the ViewModel, not the route argument itself.
    val saveLabel = stringResource(
        if (ui.isEdit) R.string.preorder_edit_save_edit else R.string.preorder_edit_save_new,
    )
    val title = stringResource(
        if (ui.isEdit) R.string.preorder_edit_title_edit else R.string.preorder_edit_title_new,
    )

    ScreenScaffold(
        title = title,
        onBack = remember(nav) { { nav.popBackStack() } },
        bottomBar = {
            if (ui.load is Load.Ready) {
                BottomActions {
                    // Enabled only when ui.canSave is true; connectivity plays no part in that.
                    BigButton(
                        text = saveLabel,
                        onClick = viewModel::save,
                        enabled = ui.canSave,
                        loading = ui.busy,
                    )
                    // The warning sits under the button and only reflects the online flag; the
                    // button stays enabled either way.
                    if (!online) {
                        Banner(stringResource(R.string.common_offline_hint), ButtonTone.Primary)
                    }
                }
            }
        },
    ) { innerPadding ->
        LoadBox(
            load = ui.load,
            onRetry = remember(viewModel) { { viewModel.loadExisting() } },
            modifier = Modifier.padding(innerPadding),
        ) {
            PreorderEditColumnContent(viewModel, uiState, showCustomersState, showProductsState)
        }
    }

    // Picking a customer sets it and closes the picker. "Add new" first closes the picker and then
    // opens the customer editor, and the new id is read back above under RESULT_CUSTOMER_ID.
    if (showCustomers) {
        CustomerPicker(
            onPick = {
                viewModel.setCustomer(it)
                showCustomers = false
            },
            onDismiss = remember { { showCustomers = false } },
            onCreateNew = remember(nav) {
                {
                    showCustomers = false
                    nav.navigate(Routes.customerEdit())
                }
            },
        )
    }

    if (showProducts) {
        // The sheet content is capped at 85% of the available height.
        ModalBottomSheet(onDismissRequest = remember { { showProducts = false } }) {
            Column(modifier = Modifier.fillMaxHeight(0.85f)) {
                // addProduct receives the same stockRows and components lists the picker shows, so
                // it works from exactly what the user saw.
                ProductPicker(
                    rows = stockRows,
                    components = components,
                    onPick = {
                        viewModel.addProduct(it, stockRows, components)
                        showProducts = false
                    },
                )
            }
        }
    }
}

/**
 * The back stack result key is read and cleared above; a screen returning a customer must set this
 * same key on this entry's savedStateHandle.
 */
private const val RESULT_CUSTOMER_ID = "customerId"
