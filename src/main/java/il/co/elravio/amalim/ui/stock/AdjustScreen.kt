/*
 * Adjusts the stock of one product in the active branch. A view model built from the app graph and
 * the preselected product id publishes one AdjustUi that the screen draws: the chosen product with
 * its current count, the mode (a new count or a delta) with its field and the resulting count, the
 * reason and the note. Input flows back only through the view model's setters, and the product
 * comes from a picker sheet that offers no sets. The bottom bar shows the error and offline
 * banners above submit, which follows canSubmit; once the adjustment is sent the screen pops.
 */
package il.co.elravio.amalim.ui.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.ChoiceTile
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.LoadingState
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Stock adjustment: pick a product (no sets), set a new count or a delta, a reason and a note.
 * [productId] preselects the product, as when opened from the product screen.
 */
@Composable
fun AdjustScreen(nav: NavHostController, productId: String?) {
    val graph = LocalAppGraph.current
    // The key includes the preselected id, so opening adjust for another product builds a new
    // model instead of reusing one that holds the previous product.
    val vm: AdjustViewModel = viewModel(
        key = "adjust-${productId.orEmpty()}",
        factory = factoryOf { AdjustViewModel(graph, productId) },
    )
    val ui by vm.ui.collectAsState()
    // The picker sheet is screen-only state: AdjustUi has no flag for it.
    var picking by remember { mutableStateOf(false) }

    // Pops once, when the adjustment has been sent.
    LaunchedEffect(ui.done) { if (ui.done) nav.popBackStack() }

    ScreenScaffold(
        title = stringResource(R.string.adjust_title),
        onBack = { nav.popBackStack() },
        bottomBar = {
            BottomActions {
                ui.errorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
                if (!ui.online) Banner(stringResource(R.string.common_offline_hint))
                BigButton(
                    stringResource(R.string.adjust_submit),
                    vm::submit,
                    enabled = ui.canSubmit,
                    loading = ui.busy,
                )
            }
        },
    ) { padding ->
        if (!ui.loaded) {
            LoadingState(Modifier.padding(padding))
            return@ScreenScaffold
        }
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val selected = ui.selected
            if (selected == null) {
                BigButton(stringResource(R.string.adjust_pick_product), { picking = true }, enabled = !ui.busy)
                return@Column
            }
            Card {
                Text(selected.product.displayName, style = MaterialTheme.typography.titleLarge)
                KeyValueRow(stringResource(R.string.adjust_current_qty), ui.current.toString(), strong = true)
                // Reserved units stay on hand; they are shown so a new count includes them.
                if (selected.reservedQty > 0) {
                    Text(
                        stringResource(R.string.picker_reserved, selected.reservedQty),
                        style = MaterialTheme.typography.labelMedium,
                        color = AmalimColors.InkFaint,
                    )
                }
                QuietButton(stringResource(R.string.adjust_change_product), { picking = true }, enabled = !ui.busy)
            }

            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ChoiceTile(
                    stringResource(R.string.adjust_mode_count),
                    { vm.setMode(AdjustMode.NewCount) },
                    Modifier.weight(1f),
                    selected = ui.mode == AdjustMode.NewCount,
                    enabled = !ui.busy,
                )
                ChoiceTile(
                    stringResource(R.string.adjust_mode_delta),
                    { vm.setMode(AdjustMode.Delta) },
                    Modifier.weight(1f),
                    selected = ui.mode == AdjustMode.Delta,
                    enabled = !ui.busy,
                )
            }
            QtyField(selected.product.id, ui, vm)
            KeyValueRow(
                stringResource(R.string.adjust_result),
                ui.result.toString(),
                valueColor = if (ui.result < 0) AmalimColors.Danger else AmalimColors.Navy,
                strong = true,
            )

            SectionLabel(stringResource(R.string.common_reason))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                ADJUST_REASONS.forEach { reason ->
                    ChoiceTile(
                        stringResource(StockLogic.reasonLabelRes(reason)),
                        { vm.setReason(reason) },
                        Modifier.weight(1f),
                        selected = ui.reason == reason,
                        enabled = !ui.busy,
                    )
                }
            }
            AmalimTextField(
                value = ui.note,
                onValueChange = vm::setNote,
                label = stringResource(R.string.common_note),
                singleLine = false,
                enabled = !ui.busy,
            )
        }
    }

    if (picking) {
        ProductPickerSheet(
            rows = ui.rows,
            components = ui.components,
            onPick = { vm.pick(it); picking = false },
            onDismiss = { picking = false },
        )
    }
}

/**
 * The new count, or the signed delta, as typed. The text is kept here and re-seeded from the model
 * when the product or the mode changes; text that isn't a whole number reads as 0.
 */
@Composable
private fun QtyField(productId: String, ui: AdjustUi, vm: AdjustViewModel) {
    val counting = ui.mode == AdjustMode.NewCount
    var text by remember(productId, ui.mode) {
        mutableStateOf(
            when {
                counting -> ui.newQty.toString()
                ui.delta != 0 -> StockLogic.signed(ui.delta)
                else -> ""
            },
        )
    }
    AmalimTextField(
        value = text,
        onValueChange = {
            text = it
            val v = it.trim().removePrefix("+").toIntOrNull() ?: 0
            if (counting) vm.setNewQty(v) else vm.setDelta(v)
        },
        label = stringResource(if (counting) R.string.adjust_new_qty else R.string.adjust_delta),
        keyboardType = KeyboardType.Number,
        enabled = !ui.busy,
    )
}
