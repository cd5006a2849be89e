/*
 * Builds the screen for recording a stock receipt from a supplier, driven by PurchaseNewViewModel.
 * The screen reads one immutable ui snapshot from the view model's flow and routes every edit
 * (supplier, branch, lines, note, picker) back through a view-model method, then redraws from the
 * next snapshot. Once ui.doneWarnings becomes non-null, both the bottom bar and the body switch
 * from the editable form to a result view, and the only remaining action pops the back stack. The
 * product picker sheet is drawn outside the scaffold whenever ui.pickerOpen is true. The private
 * composables hold no state of their own, except the supplier menu's open flag.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.BranchPicker
import il.co.elravio.amalim.ui.components.MoneyField
import il.co.elravio.amalim.ui.components.ProductPicker
import il.co.elravio.amalim.ui.components.QtyStepper
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Stock receipt: pick supplier and branch, add products, set received qty
 * and per-unit cost. Warnings are shown after submitting.
 */
@Composable
public fun PurchaseNewScreen(
    nav: NavHostController,
    supplierId: String?,
) {
    val graph = LocalAppGraph.current
    // viewModel returns the instance already stored for the current owner, so this factory, and
    // the supplierId it captures, is used only when that instance is first created.
    val vm: PurchaseNewViewModel =
        viewModel(factory = factoryOf { PurchaseNewViewModel(graph, supplierId) })
    val ui by vm.ui.collectAsState()
    // Any non-null value counts as submitted, even an empty list, so "no warnings" still leads to
    // the result view.
    val done = ui.doneWarnings

    ScreenScaffold(
        title = stringResource(R.string.sup_receive),
        subtitle = ui.supplierName,
        onBack = { nav.popBackStack() },
        bottomBar = {
            BottomActions {
                // After submitting there is nothing left to edit, so the bottom bar offers only
                // leaving the screen.
                if (done != null) {
                    BigButton(
                        text = stringResource(R.string.sup_done_action),
                        onClick = { nav.popBackStack() },
                    )
                } else {
                    // A failed receive shows its message above the button.
                    ui.errorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
                    // Submission follows canSubmit: supplier, branch, valid lines, online, and not
                    // while a request is in flight so a second tap cannot send the receipt twice.
                    BigButton(
                        text = stringResource(R.string.sup_submit_receipt),
                        onClick = { vm.submit() },
                        enabled = ui.canSubmit,
                        loading = ui.busy,
                    )
                }
            }
        },
    ) { padding ->
        if (done != null) {
            DoneView(done, Modifier.padding(padding))
            // Leaves the content lambda early so the form is not composed underneath the result
            // view.
            return@ScreenScaffold
        }
        // The scaffold padding comes before the scroll, and imePadding comes after it, so the soft
        // keyboard shrinks the scrollable area rather than covering the note or cost fields.
        Column(
            modifier =
                Modifier.fillMaxSize().padding(padding)
                    .verticalScroll(rememberScrollState()).imePadding()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Supplier: locked, or picked from a dropdown.
            if (ui.supplierLocked) {
                // orEmpty shows a blank value instead of failing while the name is still null.
                Card { KeyValueRow(stringResource(R.string.sup_supplier), ui.supplierName.orEmpty()) }
            } else {
                SupplierDropdown(ui, vm::selectSupplier)
            }

            // Branch: managers pick it; others see their branch.
            if (ui.isManager) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        stringResource(R.string.common_branch),
                        color = AmalimColors.InkSoft,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // The picker reports a nullable id; a null selection is ignored, so a manager
                    // can switch branches but never clear the choice.
                    BranchPicker(
                        branches = ui.branches,
                        selectedId = ui.branchId,
                        onSelect = { it?.let { id -> vm.selectBranch(id) } },
                    )
                }
            } else {
                Card { KeyValueRow(stringResource(R.string.common_branch), ui.branchName.orEmpty()) }
            }

            SectionLabel(stringResource(R.string.sup_lines))
            if (ui.lines.isEmpty()) {
                Text(
                    text = stringResource(R.string.sup_no_lines),
                    style = MaterialTheme.typography.bodyMedium,
                    color = AmalimColors.InkSoft,
                )
            }
            // Keying by productId keeps each card's remembered field state with its own product
            // when a line above it is removed. This relies on the view model holding at most one
            // line per product.
            ui.lines.forEach { line ->
                key(line.productId) {
                    LineCard(
                        line = line,
                        enabled = !ui.busy,
                        onQty = { vm.setQty(line.productId, it) },
                        onCost = { vm.setCost(line.productId, it) },
                        onRemove = { vm.removeLine(line.productId) },
                    )
                }
            }
            // Adding products is allowed only after a branch is set.
            QuietButton(
                text = stringResource(R.string.sup_add_product),
                onClick = vm::openPicker,
                enabled = !ui.busy && ui.branchId != null,
            )

            AmalimTextField(
                value = ui.note,
                onValueChange = vm::setNote,
                label = stringResource(R.string.common_note),
                modifier = Modifier,
                singleLine = false,
                enabled = !ui.busy,
            )

            // The total comes from the view model; the screen only formats it.
            Card {
                KeyValueRow(
                    label = stringResource(R.string.sup_running_total),
                    value = Money.display(ui.total),
                )
            }
        }
    }

    // Dismissing the sheet calls closePicker, and the sheet stays on screen until the next
    // snapshot has pickerOpen set to false.
    if (ui.pickerOpen) {
        ModalBottomSheet(onDismissRequest = vm::closePicker) {
            // Sheet content capped at 85% of the height.
            Box(modifier = Modifier.fillMaxHeight(0.85f)) {
                // Each pick goes to pick; whether the sheet closes afterwards is decided by
                // the view model through pickerOpen.
                ProductPicker(
                    rows = ui.rows,
                    components = ui.components,
                    onPick = vm::pick,
                    modifier = Modifier,
                    highlight = false,
                )
            }
        }
    }
}

/**
 * Shows the current supplier as a tappable card that opens a menu of ui.suppliers. The open flag
 * is local remembered state, so it is lost when the composable leaves composition, while the
 * chosen id goes to the caller through onSelect.
 */
@Composable
private fun SupplierDropdown(
    ui: PurchaseNewUi,
    onSelect: (String) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        // With no suppliers the click handler is null, so the card cannot open an empty menu.
        Card(onClick = if (ui.suppliers.isNotEmpty()) { { expanded = true } } else null) {
            Column {
                Text(stringResource(R.string.sup_supplier), color = AmalimColors.InkFaint, style = MaterialTheme.typography.labelMedium)
                Text(
                    text = when {
                        // The empty-list branch is checked first, so "no suppliers" wins even if a
                        // supplier name is set.
                        ui.suppliers.isEmpty() -> stringResource(R.string.sup_no_suppliers)
                        // The !! is needed because supplierName is a property of another object
                        // and cannot be smart-cast after the null check.
                        ui.supplierName != null -> ui.supplierName!!
                        else -> stringResource(R.string.sup_choose_supplier)
                    },
                    style = MaterialTheme.typography.titleLarge,
                    color = if (ui.supplierName == null) AmalimColors.InkSoft else AmalimColors.Ink,
                )
            }
        }
        // Placing the menu in the same Box as the card anchors it to the card.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            ui.suppliers.forEach { s ->
                DropdownMenuItem(
                    text = {
                        Column {
                            Text(s.name)
                            // The phone line appears only when there is a non-blank number.
                            if (!s.phone.isNullOrBlank()) Text(s.phone, style = MaterialTheme.typography.labelMedium)
                        }
                    },
                    onClick = {
                        onSelect(s.id)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * Draws one draft receipt line with a delete button, a quantity stepper, a unit-cost field and the
 * line total. It holds no state itself; each edit is reported upward, and the caller ties it to
 * the line's productId.
 */
@Composable
private fun LineCard(
    line: PurchaseDraftLine,
    enabled: Boolean,
    onQty: (Int) -> Unit,
    onCost: (Long?) -> Unit,
    onRemove: () -> Unit,
) {
    Card {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(line.name, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                IconButton(
                    onClick = onRemove,
                    enabled = enabled,
                    modifier = Modifier.size(56.dp),
                ) {
                    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.sup_remove_line))
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    stringResource(R.string.common_qty),
                    color = AmalimColors.InkSoft,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // With min = 1 the stepper cannot reach zero, so the delete button is the only way
                // to drop a line.
                QtyStepper(value = line.qty, onValueChange = onQty, enabled = enabled, min = 1)
            }
            // Costs are in agoras, hundredths of a shekel, so a cost of 12.50 is 1250. The field
            // starts from seedCost and reports changes as Long?. It is marked as an error while
            // the line's unitCost is null.
            MoneyField(
                value = line.seedCost,
                onValueChange = onCost,
                label = stringResource(R.string.sup_unit_cost),
                isError = line.unitCost == null,
                enabled = enabled,
            )
            // A line without a computable total shows the placeholder text instead of an amount.
            KeyValueRow(
                label = stringResource(R.string.sup_line_total),
                value = line.lineTotal?.let { Money.display(it) } ?: stringResource(R.string.sup_no_value),
            )
        }
    }
}

/**
 * Shows the result after a successful submit: a success banner, a short explanation and, if any
 * were returned, the receive warnings.
 */
@Composable
private fun DoneView(
    warnings: List<ReceiveWarning>,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier =
            modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Banner(text = stringResource(R.string.sup_done_title), tone = ButtonTone.Success)
        Text(
            text = stringResource(R.string.sup_done_body),
            style = MaterialTheme.typography.bodyLarge,
            color = AmalimColors.InkSoft,
        )
        // An empty list shows only the success banner and body, with no warnings card.
        if (warnings.isNotEmpty()) {
            Card {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        stringResource(R.string.sup_warnings_title),
                        style = MaterialTheme.typography.titleMedium,
                        color = AmalimColors.Warn,
                    )
                    // Each warning is formatted from its product name and qtyAfter, the quantity
                    // reported for that product after the receipt.
                    warnings.forEach { w ->
                        Text(
                            stringResource(R.string.sup_warning_line, w.productName, w.qtyAfter),
                            style = MaterialTheme.typography.bodyMedium,
                            color = AmalimColors.Danger,
                        )
                    }
                }
            }
        }
    }
}
