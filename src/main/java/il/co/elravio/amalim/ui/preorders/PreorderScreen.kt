/*
 * Shows one preorder with an edit action and two dialogs, one for recording a deposit and one for
 * cancelling. PreorderScreen builds a PreorderViewModel for the given id, collects its ui state,
 * the connectivity flag and the catalog products, and calls onShown when the screen enters
 * composition. The loaded preorder feeds the scaffold subtitle, the edit action, the bottom bar
 * and the detail content, and ui.dialog decides which dialog is shown. Each dialog keeps its own
 * input state and passes checked values to addDeposit or cancel. The view model's busy and
 * errorRes values lock the dialog buttons and show failures.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.MoneyField
import il.co.elravio.amalim.ui.components.PaymentMethodTiles
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Preorder detail screen. Loads the preorder when shown and hosts the
 * "add deposit" and "cancel" dialogs.
 */
@Composable
fun PreorderScreen(nav: NavHostController, preorderId: String) {
    val graph = LocalAppGraph.current
    // The factory lambda captures graph and preorderId, so the view model is bound to this
    // preorder id when it is created.
    val viewModel: PreorderViewModel =
        viewModel(factory = factoryOf { PreorderViewModel(graph, preorderId) })

    // The State objects are kept alongside their delegated values because PreorderDetailContent
    // takes the State holders for ui and online rather than snapshots.
    val uiState = viewModel.ui.collectAsState()
    val ui by uiState
    val onlineState = graph.connectivity.online.collectAsState()
    val online by onlineState
    // Until the catalog flow emits, the list is empty, so namesById is empty at first and name
    // lookups find nothing.
    val catalogProducts by graph.catalog.products(includeInactive = true).collectAsState(initial = emptyList())
    // Product display names by id, including retired products.
    val namesById = remember(catalogProducts) {
        // If two products share an id, associate keeps the later one.
        catalogProducts.associate { it.id to it.displayName }
    }

    // The Unit key means onShown runs when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.onShown() }

    // The value is null while loading or failed, so the subtitle is blank, the edit action is
    // hidden and neither dialog can appear until data is ready.
    val preorder = (ui.load as? Load.Ready)?.data

    ScreenScaffold(
        title = stringResource(R.string.preorder_title),
        subtitle = preorder?.customer?.name,
        onBack = { nav.popBackStack() },
        actions = {
            // Editing is offered only while the preorder is open.
            if (preorder?.status == PreorderStatus.OPEN) {
                // Opens the edit destination for the same id, keeping this screen on the back
                // stack underneath it.
                TextButton(onClick = { nav.navigate(Routes.preorderEdit(preorderId)) }) {
                    Text(stringResource(R.string.preorder_edit))
                }
            }
        },
        bottomBar = { PreorderActions(preorder, viewModel, online, ui, nav) },
    ) { inner ->
        LoadBox(
            load = ui.load,
            onRetry = PreorderLoadRef(viewModel),
            modifier = Modifier.padding(inner),
        ) { po ->
            PreorderDetailContent(viewModel, nav, uiState, namesById, onlineState)(po)
        }
    }

    when (ui.dialog) {
        // If ui.dialog asks for Deposit before a preorder is loaded, the let skips the call and
        // nothing is drawn.
        PreorderDialog.Deposit -> preorder?.let { dto ->
            DepositDialog(
                dto = dto,
                busy = ui.busy,
                errorRes = ui.errorRes,
                onDismiss = viewModel::closeDialog,
                onDeposit = viewModel::addDeposit,
            )
        }
        // Uses the same null guard as the deposit case, so a Cancel request without loaded data
        // draws nothing.
        PreorderDialog.Cancel -> preorder?.let { dto ->
            CancelDialog(
                dto = dto,
                busy = ui.busy,
                errorRes = ui.errorRes,
                onDismiss = viewModel::closeDialog,
                onCancel = viewModel::cancel,
            )
        }
        PreorderDialog.None -> Unit
    }
}

/**
 * The dialog's remembered state has no keys, so it is cleared whenever ui.dialog moves away and
 * the dialog leaves composition. The next opening starts empty.
 */
@Composable
private fun DepositDialog(
    dto: PreorderDto,
    busy: Boolean,
    errorRes: Int?,
    onDismiss: () -> Unit,
    onDeposit: (amountMinor: Long, method: PayMethod) -> Unit,
) {
    // Null means no amount has been entered yet, so the confirm button stays disabled.
    var amount by remember { mutableStateOf<Long?>(null) }
    var method by remember { mutableStateOf<PayMethod?>(null) }
    // A deposit larger than the remaining balance is blocked with an explicit message.
    val exceedsBalance = amount != null && amount!! > dto.balance
    // Confirming needs a positive amount, a chosen method and no overflow. With amount 0 and a
    // method chosen, the result is still false.
    val canDeposit = amount != null && amount!! > 0 && method != null && !exceedsBalance
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(stringResource(R.string.preorder_deposit_dialog_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                KeyValueRow(stringResource(R.string.preorder_balance), Money.display(dto.balance))
                MoneyField(
                    value = null,
                    onValueChange = { amount = it },
                    label = stringResource(R.string.preorder_deposit_dialog_amount),
                    isError = exceedsBalance,
                )
                if (exceedsBalance) {
                    Text(
                        stringResource(R.string.preorder_error_deposit_exceeds),
                        style = MaterialTheme.typography.bodyMedium,
                        color = AmalimColors.Danger,
                    )
                }
                // Credit is shown but cannot be chosen, so a deposit is always recorded with a
                // different method.
                PaymentMethodTiles(
                    method = method,
                    onSelect = { method = it },
                    disabled = setOf(PayMethod.Credit),
                )
                // The error comes from the view model, so it stays shown until the view model
                // clears errorRes.
                if (errorRes != null) {
                    Banner(stringResource(errorRes), tone = ButtonTone.Danger)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { amount?.let { onDeposit(it, method ?: PayMethod.Credit) } },
                enabled = canDeposit && !busy,
            ) {
                Text(stringResource(R.string.preorder_deposit_dialog_ok))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                Text(stringResource(R.string.common_cancel))
            }
        },
    )
}

@Composable
private fun CancelDialog(
    dto: PreorderDto,
    busy: Boolean,
    errorRes: Int?,
    onDismiss: () -> Unit,
    onCancel: (reason: String, refundDeposit: Boolean) -> Unit,
) {
    var reason by remember { mutableStateOf("") }
    // Refunding is on by default only when deposits exist. With a depositTotal of 0 it starts
    // false and no switch is shown to change it.
    var refundDeposit by remember { mutableStateOf(dto.depositTotal > 0) }
    // A reason made only of spaces counts as empty and blocks the cancellation.
    val canCancel = reason.trim().isNotEmpty()
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(stringResource(R.string.preorder_cancel_dialog_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The field is marked as an error and labelled required as soon as it opens,
                // because the reason starts blank.
                AmalimTextField(
                    value = reason,
                    onValueChange = { reason = it },
                    label = stringResource(R.string.preorder_cancel_dialog_reason),
                    isError = reason.isBlank(),
                    supportingText = if (reason.isBlank()) stringResource(R.string.common_required) else null,
                )
                // The refund choice is shown only when something has been deposited. Otherwise
                // refundDeposit stays false and is sent as false.
                if (dto.depositTotal > 0) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                stringResource(R.string.preorder_cancel_dialog_refund),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            if (refundDeposit) { // the refunded amount is shown only while refunding is on
                                Text(
                                    stringResource(
                                        R.string.preorder_cancel_dialog_refund_amount,
                                        Money.display(dto.depositTotal),
                                    ),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = AmalimColors.InkSoft,
                                )
                            }
                        }
                        Switch(checked = refundDeposit, onCheckedChange = { refundDeposit = it })
                    }
                }
                if (errorRes != null) {
                    Banner(stringResource(errorRes), tone = ButtonTone.Danger)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onCancel(reason.trim(), refundDeposit) },
                enabled = canCancel && !busy,
            ) {
                Text(stringResource(R.string.preorder_cancel_dialog_ok), color = AmalimColors.Danger)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                Text(stringResource(R.string.preorder_cancel_dialog_keep))
            }
        },
    )
}
