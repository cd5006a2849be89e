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

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.AppOutlineButton
import il.co.elravio.amalim.ui.components.AppPrimaryButton
import il.co.elravio.amalim.ui.components.AppTextButton
import il.co.elravio.amalim.ui.components.AppTextField
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ConnectionWarning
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
    val ui by viewModel.ui.collectAsState()
    val online by graph.connectivity.online.collectAsState()

    // activeBranchId starts as null until the session emits, and stockRows is re-queried with
    // whatever branch id is current; both lists start empty, so the product picker always has
    // lists to show.
    val activeBranchId by graph.session.activeBranchId.collectAsState(initial = null)
    val stockRows by graph.catalog.stockRows(activeBranchId.orEmpty()).collectAsState(initial = emptyList())
    val components by graph.catalog.components().collectAsState(initial = emptyList())

    // These flags are only read at the bottom of this function, where they decide whether the
    // customer picker or the product sheet is composed.
    var showCustomers by remember { mutableStateOf(false) }
    var showProducts by remember { mutableStateOf(false) }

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
                    // The three save buttons differ only in the payment passed: None,
                    // Deposit.DEFAULT or FullPayment. All are enabled only when ui.canSave is
                    // true, and connectivity plays no part in that.
                    AppPrimaryButton(
                        text = saveLabel,
                        onClick = { viewModel.save(savePayment = PreorderPayment.None) },
                        enabled = ui.canSave,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(8.dp))
                    AppOutlineButton(
                        text = stringResource(R.string.preorder_edit_save_set_deposit),
                        onClick = { viewModel.save(savePayment = PreorderPayment.Deposit.DEFAULT) },
                        enabled = ui.canSave,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(8.dp))
                    AppOutlineButton(
                        text = stringResource(R.string.preorder_edit_save_full_payment),
                        onClick = { viewModel.save(savePayment = PreorderPayment.FullPayment) },
                        enabled = ui.canSave,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Marking as fulfilled is offered only when editing an existing preorder, and
                    // it saves with no payment.
                    if (ui.isEdit) {
                        Spacer(Modifier.height(8.dp))
                        AppTextButton(
                            text = stringResource(R.string.preorder_edit_mark_fulfilled),
                            onClick = { viewModel.markFulfilledAndSave(savePayment = PreorderPayment.None) },
                            enabled = ui.canSave,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    // The warning sits under the buttons and only reflects the online flag; the
                    // buttons stay enabled either way.
                    ConnectionWarning(online = online, modifier = Modifier.padding(top = 8.dp))
                }
            }
        },
    ) { innerPadding ->
        LoadBox(
            load = ui.load,
            onRetry = remember(viewModel) { { viewModel.loadExisting() } },
            modifier = Modifier.padding(innerPadding),
        ) {
            // This short alias lets the field callbacks below use method references.
            val vm = viewModel
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                AppTextField(
                    value = ui.summary,
                    onValueChange = vm::setSummary,
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.preorder_edit_field_summary),
                )

                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(stringResource(R.string.preorder_edit_customer), style = MaterialTheme.typography.labelLarge)
                    val customer = ui.customer
                    if (customer != null) {
                        // When a customer is set, the label is its display name, followed by " · "
                        // and the phone when the phone is neither null nor blank. A customer with
                        // a blank phone shows its name alone.
                        AppOutlineButton(
                            text = customer.displayName + if (customer.phone.isNullOrBlank()) "" else " · ${customer.phone}",
                            onClick = { showCustomers = true },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    } else {
                        AppOutlineButton(
                            text = stringResource(R.string.preorder_edit_customer_pick),
                            onClick = { showCustomers = true },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }

                // The due date is kept as raw text; the error outline and the supporting message
                // both follow ui.dueDateValid.
                AppTextField(
                    value = ui.dueDateInput,
                    onValueChange = vm::setDueDate,
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.preorder_edit_pickup),
                    isError = !ui.dueDateValid,
                    supportingText = if (!ui.dueDateValid) stringResource(R.string.preorder_edit_pickup_invalid) else null,
                )

                // Input is filtered to digits, '.' and ',' before it reaches the ViewModel, so
                // typing "12a,5" forwards "12,5". Parsing the amount is left to the ViewModel.
                AppTextField(
                    value = ui.depositText,
                    onValueChange = { vm.setDepositText(it.filter { ch -> ch.isDigit() || ch == '.' || ch == ',' }) },
                    modifier = Modifier.fillMaxWidth(),
                    label = stringResource(R.string.preorder_edit_deposit_amount),
                )
                Text(
                    text = stringResource(R.string.preorder_edit_field_delivery_free),
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(14.dp))
                HorizontalDivider()
                Spacer(Modifier.height(14.dp))

                Text(stringResource(R.string.preorder_edit_lines), style = MaterialTheme.typography.labelLarge)
                // Each card's callbacks are keyed by item.id. canRemove is false while there is
                // exactly one item, so the last line cannot be removed from its card.
                ui.items.forEach { item ->
                    PreorderEditItemCard(
                        item = item,
                        currencyIso = ui.currencyIso,
                        focusedField = ui.focusedField,
                        canRemove = ui.items.size > 1,
                        onQuantity = { vm.setItemQuantity(item.id, it) },
                        onUnitPrice = { vm.setItemUnitPrice(item.id, it) },
                        onRemove = { vm.removeItem(item.id) },
                        onFocus = { vm.setFocusedItem(item.id) },
                    )
                }
                // This opens the product sheet, and the chosen product is added from there.
                AppOutlineButton(
                    text = stringResource(R.string.preorder_edit_add_line),
                    onClick = { showProducts = true },
                    modifier = Modifier.fillMaxWidth(),
                )
                AppOutlineButton(
                    text = stringResource(R.string.preorder_edit_add_custom_item),
                    onClick = { vm.addCustomItem() },
                    modifier = Modifier.fillMaxWidth(),
                )

                // The explanation field appears only while the ViewModel reports a mismatch that
                // needs a note.
                if (ui.mismatchNeedsNote) {
                    AppTextField(
                        value = ui.mismatchNote,
                        onValueChange = vm::setMismatchNote,
                        modifier = Modifier.fillMaxWidth(),
                        label = stringResource(R.string.preorder_edit_mismatch_explanation_label),
                        placeholder = stringResource(R.string.preorder_edit_mismatch_explanation_placeholder),
                        minLines = 2,
                    )
                }

                Spacer(Modifier.height(8.dp))
                HorizontalDivider()
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.common_note), style = MaterialTheme.typography.labelLarge)
                AppTextField(
                    value = ui.notes,
                    onValueChange = vm::setNotes,
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2,
                )
                Spacer(Modifier.height(24.dp))
            }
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
            onAddNew = remember(nav) {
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
