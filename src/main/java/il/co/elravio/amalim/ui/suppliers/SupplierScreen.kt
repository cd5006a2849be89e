/*
 * Shows one supplier and passes every input to its view model through small helpers built from vm,
 * such as SupplierOpenEdit or confirmVoidAction; the screen itself keeps no remembered state. The
 * view model's flow is collected once: its current value is read as ui, and the State object is
 * handed to the helpers for the bottom bar, the debt row and the tabs. The body picks one case in
 * order: not found, load failed, still loading, or loaded. A loaded manager also gets the debt
 * block and a tab row above the purchases or payments list, and each list sits in a LoadBox with
 * its own retry. Two dialogs outside the scaffold appear when the state has a void target or has
 * the edit flag set.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.SupplierPaymentDto
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.LoadingState
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.payMethodLabelRes
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * One supplier: name and phone in the header; for managers the debt, a purchases / payments tab
 * switch, voiding a purchase and editing the supplier; for everyone the purchases list and the
 * receive button, and for managers the pay button ([SupplierNavContent]).
 */
@Composable
fun SupplierScreen(nav: NavHostController, supplierId: String) {
    // The graph is read here, in composition, so the factory lambda below can capture it.
    val graph = LocalAppGraph.current
    // The factory runs only when no view model exists yet for this back stack entry.
    val vm: SupplierViewModel = viewModel(factory = factoryOf { SupplierViewModel(graph, supplierId) })
    // The State is kept as well as its value, so the helpers that receive it read the value
    // themselves.
    val state = vm.ui.collectAsState()
    val ui = state.value

    // Runs each time the screen enters composition, so coming back from receiving goods or paying
    // reloads the purchases, payments and debt.
    LaunchedEffect(Unit) { vm.onEnter() }

    // Until the name loads, the title falls back to the generic supplier label; a null phone
    // leaves the subtitle empty.
    ScreenScaffold(
        title = ui.name ?: stringResource(R.string.sup_supplier),
        subtitle = ui.phone,
        onBack = { nav.popBackStack() },
        actions = {
            if (ui.isManager && ui.name != null) {
                // Editing is offered only to managers, and only once the name has loaded.
                IconButton(onClick = SupplierOpenEdit(vm)) {
                    Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.sup_edit))
                }
            }
        },
        bottomBar = {
            if (ui.name != null) {
                // The bottom bar stays empty until the name loads; SupplierNavContent returns a
                // composable function that is invoked inside BottomActions.
                BottomActions { SupplierNavContent(nav, supplierId, state)() }
            }
        },
    ) { padding ->
        when {
            // The order of the cases matters. notFound and loadFailed are checked before the null
            // name, so a missing supplier or a failed load does not fall into the loading spinner
            // even though the name is still null.
            ui.notFound -> EmptyState(stringResource(R.string.sup_not_found), modifier = Modifier.padding(padding))
            ui.loadFailed -> Column(
                Modifier.fillMaxWidth().padding(padding).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The error banner appears only when there is an error resource; the retry button
                // is shown either way.
                ui.liveErrorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
                QuietButton(stringResource(R.string.common_retry), SupplierRetryAll(vm))
            }
            // A null name with neither failure flag set means the first load is still running.
            ui.name == null -> LoadingState(Modifier.padding(padding))
            else -> Column(Modifier.fillMaxSize().padding(padding)) {
                if (ui.isManager) {
                    Column(
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The debt row is drawn only once the debt has loaded. A debt error shows
                        // its own banner and its own retry, separate from the lists below.
                        if (ui.debt != null) SupplierDebtRow(state)()
                        ui.debtErrorRes?.let {
                            Banner(stringResource(it), ButtonTone.Danger)
                            QuietButton(stringResource(R.string.common_retry), SupplierLoadDebt(vm))
                        }
                    }
                    // The selected index is the enum's ordinal, so the order SupplierTabs draws
                    // the tabs in has to follow SupplierTab's declaration order.
                    TabRow(selectedTabIndex = ui.tab.ordinal) { SupplierTabs(vm, state)() }
                }
                // Only managers switch tabs; everyone else sees the purchases.
                when (if (ui.isManager) ui.tab else SupplierTab.Purchases) {
                    // The purchases list gets its own load, retry and empty view; the content
                    // lambda receives the loaded list.
                    SupplierTab.Purchases -> LoadBox(
                        load = ui.purchases,
                        onRetry = SupplierLoadPurchases(vm),
                        isEmpty = { it.isEmpty() },
                        empty = {
                            EmptyState(
                                stringResource(R.string.sup_purchases_empty),
                                stringResource(R.string.sup_purchases_empty_body),
                            )
                        },
                    ) { list -> SupplierPurchaseList(list, ui, vm) }
                    // Only managers reach this branch, because everyone else is forced to
                    // Purchases above.
                    SupplierTab.Payments -> LoadBox(
                        load = ui.payments,
                        onRetry = loadPaymentsAction(vm),
                        isEmpty = { it.isEmpty() },
                        empty = {
                            EmptyState(
                                stringResource(R.string.sup_payments_empty),
                                stringResource(R.string.sup_payments_empty_body),
                            )
                        },
                    ) { list ->
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Rows are keyed by payment id, so they keep their identity across
                            // reloads; LazyColumn throws if two payments in the list share an id.
                            items(list, key = { it.id }) { SupplierPaymentRow(it) }
                        }
                    }
                }
            }
        }
    }

    // Void dialog: a reason is required; the dialog stays while the void is in flight.
    if (ui.voidTarget != null) {
        // Tapping outside the dialog runs the same close action as the Cancel button.
        AlertDialog(
            onDismissRequest = closeVoidAction(vm),
            title = { Text(stringResource(R.string.sup_void_purchase)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(stringResource(R.string.sup_void_body), style = MaterialTheme.typography.bodyMedium)
                    // The reason field is disabled while the void is in flight, so the reason
                    // being sent cannot change.
                    AmalimTextField(
                        value = ui.voidReason,
                        onValueChange = setVoidReasonAction(vm),
                        label = stringResource(R.string.sup_void_reason),
                        singleLine = false,
                        enabled = !ui.voidBusy,
                    )
                    // A void error is shown inside the dialog, so confirming again needs no
                    // reopening.
                    ui.voidErrorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
                }
            },
            confirmButton = {
                BigButton(
                    text = stringResource(R.string.sup_void_confirm),
                    onClick = confirmVoidAction(vm),
                    tone = ButtonTone.Danger,
                    enabled = ui.canVoid,
                    loading = ui.voidBusy,
                )
            },
            dismissButton = {
                TextButton(onClick = closeVoidAction(vm), enabled = !ui.voidBusy) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
        )
    }

    // Edit dialog: notes and the active flag come only from the live record, so without it they
    // are not offered (and not sent).
    if (ui.editOpen) {
        // The edit dialog reads all its fields from the state and writes them back through setter
        // helpers built from vm.
        AlertDialog(
            onDismissRequest = SupplierCloseEdit(vm),
            title = { Text(stringResource(R.string.sup_edit)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // A name that is empty or only whitespace marks the field as an error and
                    // shows the required text.
                    AmalimTextField(
                        value = ui.editName,
                        onValueChange = SupplierSetEditName(vm),
                        label = stringResource(R.string.sup_name),
                        isError = ui.editName.isBlank(),
                        supportingText = if (ui.editName.isBlank()) stringResource(R.string.common_required) else null,
                        enabled = !ui.editBusy,
                    )
                    // The phone gets the phone keyboard, but nothing here validates it.
                    AmalimTextField(
                        value = ui.editPhone,
                        onValueChange = SupplierSetEditPhone(vm),
                        label = stringResource(R.string.sup_phone),
                        enabled = !ui.editBusy,
                        keyboardType = KeyboardType.Phone,
                    )
                    // With no live record, the notes and active fields are not drawn, and the
                    // partial-edit banner below explains why.
                    if (ui.live != null) {
                        AmalimTextField(
                            value = ui.editNotes,
                            onValueChange = SupplierSetEditNotes(vm),
                            label = stringResource(R.string.sup_notes),
                            singleLine = false,
                            enabled = !ui.editBusy,
                        )
                        Row(
                            Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(stringResource(R.string.sup_active), style = MaterialTheme.typography.bodyLarge)
                            Switch(
                                checked = ui.editActive,
                                onCheckedChange = SupplierSetEditActive(vm),
                                enabled = !ui.editBusy,
                            )
                        }
                    } else {
                        Banner(stringResource(R.string.sup_edit_partial), ButtonTone.Secondary)
                    }
                    // The save error stays inside the dialog next to the fields, and the save
                    // button comes from SaveEditButton.
                    ui.editErrorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
                }
            },
            confirmButton = { SaveEditButton(vm, ui) },
            dismissButton = {
                TextButton(onClick = SupplierCloseEdit(vm), enabled = !ui.editBusy) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
        )
    }
}

/** One payment to the supplier: method, date and note, with the amount at the end. */
@Composable
private fun SupplierPaymentRow(payment: SupplierPaymentDto) {
    // Same layout as a purchase row: a weighted text column, then the amount.
    Card {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The stored method string is turned into a label resource by payMethodLabelRes.
                Text(stringResource(payMethodLabelRes(payment.method)), style = MaterialTheme.typography.titleMedium)
                // Unlike the purchase row, there is no fallback to the raw timestamp here: if both
                // Dates calls return null, the line is empty.
                Text(
                    listOfNotNull(Dates.full(payment.paidAt), Dates.time(payment.paidAt)).joinToString(" "),
                    color = AmalimColors.InkSoft,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A null or blank note takes no line.
                payment.note?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = AmalimColors.InkSoft, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The amount is formatted with Money.display with no null fallback.
            Text(Money.display(payment.amount), style = MaterialTheme.typography.titleLarge)
        }
    }
}
