package il.co.elravio.amalim.ui.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.LoadingState
import il.co.elravio.amalim.ui.components.QtyStepper
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Stock transfer screen. All state lives in [TransferViewModel]: the transfer lines, the note and
 * the product picker. Once the transfer is done the screen pops back; if it finished with
 * warnings, those are shown instead of the form.
 */
@Composable
fun TransferScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // The factory lets the view model take the app graph; viewModel() keeps the same instance
    // across recompositions and configuration changes.
    val vm: TransferViewModel = viewModel(factory = factoryOf { TransferViewModel(graph) })
    // The state object itself goes to TransferFields and TransferActions, which read it when drawn.
    val uiState = vm.ui.collectAsState()
    val ui by uiState

    // Keyed on ui.done so the pop runs once when done turns true; recomposition with the same
    // value does not pop again, and a false value does nothing.
    LaunchedEffect(ui.done) { if (ui.done) nav.popBackStack() }

    // A non-null warnings value means the transfer committed with warnings; it switches the body
    // to the report and the bottom bar to the finish button.
    val warnings = ui.warningsText

    ScreenScaffold(
        title = stringResource(R.string.transfer_title),
        onBack = { nav.popBackStack() },
        bottomBar = {
            // Submit follows canSubmit (a target, valid lines, online, not busy) under the error and
            // offline banners; once warnings exist the transfer is committed and only finish is left.
            BottomActions { TransferActions(warnings, vm, uiState)() }
        },
    ) { padding ->
        if (!ui.loaded) {
            LoadingState(Modifier.padding(padding))
        } else if (warnings != null) {
            // Committed with warnings: report them instead of the form.
            Column(
                modifier = Modifier.padding(padding).fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Banner(stringResource(R.string.transfer_done), ButtonTone.Success)
                Banner(stringResource(R.string.transfer_warnings, warnings), ButtonTone.Danger)
            }
        } else {
            // imePadding sits inside verticalScroll so the keyboard shrinks the scrollable area
            // and the note field can still be scrolled into view.
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Card { TransferFields(uiState, vm)() }

                SectionLabel(stringResource(R.string.transfer_lines))
                // The empty-lines hint appears only when the list is empty; the add-line button
                // below is always shown, so an empty transfer can still be built.
                if (ui.lines.isEmpty()) {
                    Text(
                        stringResource(R.string.transfer_no_lines),
                        style = MaterialTheme.typography.bodyMedium,
                        color = AmalimColors.InkSoft,
                    )
                }
                ui.lines.forEach { line ->
                    Card { TransferLineContent(line = line, vm = vm, ui = ui) }
                }

                // Opening the picker is blocked while busy so no line can be added during a
                // submit.
                QuietButton(stringResource(R.string.transfer_add_line), onClick = vm::openPicker, enabled = !ui.busy)

                AmalimTextField(
                    value = ui.note,
                    onValueChange = vm::setNote,
                    label = stringResource(R.string.common_note),
                    enabled = !ui.busy,
                )
            }
        }
    }

    // Product picker sheet, shown while the view model asks for it.
    if (ui.showPicker) {
        // The sheet is drawn outside ScreenScaffold, so it is not bound by the scaffold padding;
        // picking a row calls addLine and dismissing calls closePicker, and the view model decides
        // when showPicker turns false.
        ProductPickerSheet(
            rows = ui.rows,
            components = ui.components,
            onPick = vm::addLine,
            onDismiss = vm::closePicker,
        )
    }
}

/**
 * One transfer line: the product, what the source branch has available, a quantity of at least 1
 * and a remove action.
 */
@Composable
private fun TransferLineContent(line: TransferLine, vm: TransferViewModel, ui: TransferUi) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(line.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        TextButton(onClick = { vm.removeLine(line.productId) }, enabled = !ui.busy) {
            Text(stringResource(R.string.transfer_remove))
        }
    }
    KeyValueRow(stringResource(R.string.product_available), line.available.toString())
    QtyStepper(line.qty, { vm.setQty(line.productId, it) }, min = 1, enabled = !ui.busy)
}
