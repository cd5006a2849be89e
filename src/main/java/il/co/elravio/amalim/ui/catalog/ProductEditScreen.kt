/*
 * Renders the form for creating a product or editing one, driven entirely by a ViewModel's
 * observed ui state: every field change and button press is handed to a ViewModel method, and the
 * screen redraws from the next state. Field errors stay hidden until the state is marked
 * submitted. Manager-only parts (cost, active switch, costs in the picker) depend on
 * isManager, and the component list appears only for sets. The picker sheet and the deactivate
 * dialog sit outside the scaffold and show while their state flags are set. When the state reports
 * done, the screen pops itself off the navigation stack.
 */
package il.co.elravio.amalim.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.ChoiceTile
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.LoadingState
import il.co.elravio.amalim.ui.components.MoneyField
import il.co.elravio.amalim.ui.components.PRODUCT_KINDS
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.kindLabelRes
import il.co.elravio.amalim.ui.stock.ProductPickerSheet
import il.co.elravio.amalim.ui.theme.AmalimColors

/** Create (productId = null) or edit a product. */
@Composable
fun ProductEditScreen(nav: NavHostController, productId: String?) {
    // The app graph comes from the composition local and is captured by the factory lambda below,
    // so the ViewModel is built with it on first creation.
    val graph = LocalAppGraph.current
    // A null id becomes an empty string, so every create screen uses the key "product-edit-",
    // while editing id "p7" uses "product-edit-p7" and gets its own ViewModel instance.
    // The factory only runs when no ViewModel is stored under this key; on later recompositions
    // the existing instance and its state are reused.
    val vm: ProductEditViewModel = viewModel(
        key = "product-edit-${productId.orEmpty()}",
        factory = factoryOf { ProductEditViewModel(graph, productId) },
    )
    // Every new ui value triggers a recomposition, so all reads of s below always reflect the
    // latest emission.
    // The state object itself goes to ComponentLineItem, which reads it when drawn.
    val state = vm.ui.collectAsState()
    val s by state

    // The effect is keyed on s.done, so it reruns only when done changes, and it pops the screen
    // once when done becomes true.
    LaunchedEffect(s.done) { if (s.done) nav.popBackStack() }

    // The title switches between the new and edit strings on isEdit; the back arrow pops without
    // saving.
    ScreenScaffold(
        title = stringResource(if (s.isEdit) R.string.edit_title_edit else R.string.edit_title_new),
        onBack = { nav.popBackStack() },
        bottomBar = {
            if (s.loaded && !s.notFound) {
                // The action bar appears only once loading has finished and the product exists, so
                // save can't be pressed on a loading or not-found screen.
                BottomActions {
                    // A failed save or deactivation shows its message (the 422 codes have their
                    // own) above the buttons.
                    s.errorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
                    // The secondary button's text comes from state, and it calls the same
                    // onAuxAction as the active switch below; both buttons are disabled while
                    // busy.
                    s.auxLabel?.let { QuietButton(stringResource(it), vm::onAuxAction, Modifier.fillMaxWidth(), enabled = !s.busy) }
                    BigButton(stringResource(R.string.common_save), vm::save, enabled = !s.busy)
                }
            }
        },
    ) { pad ->
        when {
            // Loading is checked first, so notFound is only consulted after the state reports
            // loaded.
            !s.loaded -> LoadingState(Modifier.padding(pad))
            s.notFound -> EmptyState(stringResource(R.string.edit_not_found), "", Modifier.padding(pad))
            else -> Column(
                modifier = Modifier
                    .padding(pad)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                SectionLabel(stringResource(R.string.edit_kind))
                // Kind is editable only while creating.
                KindTiles(s.kind, enabled = !s.isEdit && !s.busy, onSelect = vm::setKind)
                // In edit mode a note explains why the kind tiles above are disabled.
                if (s.isEdit) {
                    Text(
                        stringResource(R.string.edit_kind_locked),
                        style = MaterialTheme.typography.bodyMedium,
                        color = AmalimColors.InkFaint,
                    )
                }

                // The name error is shown only when both submitted and nameError hold, so an empty
                // field is not flagged before the first save attempt.
                AmalimTextField(
                    value = s.name,
                    onValueChange = vm::setName,
                    label = stringResource(R.string.edit_name),
                    isError = s.submitted && s.nameError,
                    supportingText = if (s.submitted && s.nameError) stringResource(R.string.common_required) else null,
                    enabled = !s.busy,
                )
                AmalimTextField(
                    value = s.grade,
                    onValueChange = vm::setGrade,
                    label = stringResource(R.string.edit_grade),
                    enabled = !s.busy,
                )
                // Price errors are split between the field's error colouring here and the separate
                // message below, since MoneyField gets no supportingText.
                MoneyField(
                    value = s.seedPrice,
                    onValueChange = vm::setPrice,
                    label = stringResource(R.string.edit_price),
                    isError = s.submitted && s.priceError,
                    enabled = !s.busy,
                )
                // Same submitted gate as the name: a bad price only shows its message after a save
                // attempt.
                if (s.submitted && s.priceError) {
                    Text(
                        stringResource(R.string.edit_price_invalid),
                        style = MaterialTheme.typography.bodyMedium,
                        color = AmalimColors.Danger,
                    )
                }
                // Cost is entered only by managers; for other users the field and its error
                // message are never composed.
                if (s.isManager) {
                    CostField(
                        cost = s.seedCost,
                        onChange = vm::setCost,
                        isError = s.submitted && s.costError,
                        enabled = !s.busy,
                    )
                    if (s.submitted && s.costError) {
                        Text(
                            stringResource(R.string.edit_cost_invalid),
                            style = MaterialTheme.typography.bodyMedium,
                            color = AmalimColors.Danger,
                        )
                    }
                }

                // The active state has no meaning before a product exists, so this card is shown
                // only when editing.
                if (s.isEdit) {
                    Card {
                        if (s.isManager) {
                            Row(
                                Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    stringResource(R.string.edit_active),
                                    modifier = Modifier.weight(1f),
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = AmalimColors.Ink,
                                )
                                // The switch ignores the new checked value and calls onAuxAction
                                // instead, so what toggling does (including raising
                                // confirmDeactivate) is decided by the ViewModel, not by the
                                // switch.
                                Switch(
                                    checked = s.active,
                                    onCheckedChange = { vm.onAuxAction() },
                                    enabled = !s.busy,
                                )
                            }
                        } else {
                            // Non-managers see the active state as read-only text, coloured ok
                            // when active and faint otherwise.
                            Text(
                                if (s.active) stringResource(R.string.common_active)
                                else stringResource(R.string.common_inactive),
                                style = MaterialTheme.typography.bodyMedium,
                                color = if (s.active) AmalimColors.Success else AmalimColors.InkFaint,
                            )
                        }
                    }
                }

                // Only sets have components; for other kinds this whole section is skipped.
                if (s.isSet) {
                    SectionLabel(stringResource(R.string.edit_components))
                    Text(
                        stringResource(R.string.edit_components_hint),
                        style = MaterialTheme.typography.bodyMedium,
                        color = AmalimColors.InkSoft,
                    )
                    s.components.forEach { line ->
                        Card { ComponentLineItem(line, vm, state)() }
                    }
                    // The missing-components message follows the same submitted gate as the other
                    // field errors.
                    if (s.submitted && s.componentsError) {
                        Text(
                            stringResource(R.string.edit_components_required),
                            style = MaterialTheme.typography.bodyMedium,
                            color = AmalimColors.Danger,
                        )
                    }
                    // The picker sheet further down is shown while s.showPicker is true.
                    QuietButton(stringResource(R.string.edit_add_component), OpenPickerAction(vm),
                        enabled = !s.busy)
                }
            }
        }
    }

    // The sheet is composed outside the scaffold so it overlays the whole screen; it receives both
    // the product rows and the set components, and only managers see the costs.
    if (s.showPicker) {
        ProductPickerSheet(
            rows = s.rows,
            components = s.stockComponents,
            onPick = vm::addComponent,
            onDismiss = vm::closePicker,
            showCost = s.isManager,
        )
    }

    // Both tapping outside the dialog and pressing No call dismissDeactivate; only the red confirm
    // button calls deactivate.
    if (s.confirmDeactivate) {
        AlertDialog(
            onDismissRequest = DismissDeactivateAction(vm),
            confirmButton = {
                TextButton(onClick = DeactivateAction(vm)) {
                    Text(stringResource(R.string.edit_deactivate), color = AmalimColors.Danger)
                }
            },
            dismissButton = {
                TextButton(onClick = DismissDeactivateAction(vm)) { Text(stringResource(R.string.common_cancel)) }
            },
            title = { Text(stringResource(R.string.edit_deactivate_title)) },
            text = { Text(stringResource(R.string.edit_deactivate_body)) },
        )
    }
}

/**
 * Tiles for [PRODUCT_KINDS], two per row; tapping one reports it through [onSelect].
 */
@Composable
private fun KindTiles(selectedKind: String?, enabled: Boolean, onSelect: (String) -> Unit) {
    // The tiles stack as rows with 8dp between them vertically and horizontally.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Kinds are grouped in pairs, so five kinds give rows of 2, 2 and 1; because each tile has
        // weight 1f, a lone tile in the last row stretches to the full width.
        PRODUCT_KINDS.chunked(2).forEach { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each tile is marked selected by comparing its kind with selectedKind, and the
                // same enabled flag applies to every tile.
                row.forEach { kind ->
                    ChoiceTile(
                        label = stringResource(kindLabelRes(kind)),
                        selected = kind == selectedKind,
                        enabled = enabled,
                        onClick = { onSelect(kind) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/**
 * The cost field. The raw text is kept locally so the field does not reformat while typing;
 * [onChange] gets the parsed value and whether the text is blank.
 */
@Composable
private fun CostField(
    cost: Long?,
    onChange: (Long?, blank: Boolean) -> Unit,
    isError: Boolean,
    enabled: Boolean,
) {
    // The text is keyed on cost, so whenever the cost passed in changes it is rebuilt from
    // Money.editText; a null cost starts the field empty.
    var text by remember(cost) { mutableStateOf(cost?.let(Money::editText).orEmpty()) }
    // The raw text is stored before onChange runs, and the blank flag goes alongside the parsed
    // value so the receiver can tell an emptied field apart from any other parse result.
    AmalimTextField(
        value = text,
        onValueChange = {
            text = it
            onChange(Money.parseShekels(it), it.isBlank())
        },
        label = stringResource(R.string.edit_cost),
        keyboardType = KeyboardType.Decimal,
        isError = isError,
        enabled = enabled,
    )
}
