/*
 * Renders the supplier list screen from the state that SuppliersViewModel exposes as a flow. Every
 * branch below reads that one state object: the list or empty message, the manager-only balances
 * and retry banner, and the new-supplier dialog. User actions call back into the view model
 * (openDialog, setName, create, loadDebts, closeDialog), and the screen redraws when the state
 * changes. A finished creation comes back as createdId, which an effect hands back through
 * consumeCreated before it navigates to the new supplier.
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.db.SupplierEntity
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

@Composable
fun SuppliersScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // The factory lambda runs only when no SuppliersViewModel exists yet for the current owner, so
    // the graph captured on first composition is the one the view model keeps across
    // recompositions.
    val vm: SuppliersViewModel = viewModel(factory = factoryOf { SuppliersViewModel(graph) })
    val ui by vm.ui.collectAsState()

    // Keyed on Unit, so onEnter runs when the screen enters composition and not on recomposition;
    // it runs again only after the screen leaves composition and returns.
    LaunchedEffect(Unit) { vm.onEnter() }

    // Navigate to the new supplier's page once it's created.
    LaunchedEffect(ui.createdId) {
        // The effect restarts whenever createdId changes, and null means no creation is pending,
        // so nothing happens until the view model reports a new id.
        ui.createdId?.let { id ->
            vm.consumeCreated()
            nav.navigate(Routes.supplier(id))
        }
    }

    ScreenScaffold(
        title = stringResource(R.string.sup_title),
        onBack = { nav.popBackStack() },
        bottomBar = {
            if (ui.isManager) {
                // The action bar is built only for managers, so workers have no way to open the
                // new-supplier dialog from this screen.
                BottomActions {
                    BigButton(text = stringResource(R.string.sup_new), onClick = { vm.openDialog() })
                }
            }
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // Managers see supplier balances; if loading them failed, show a
            // banner with a retry.
            if (ui.isManager && ui.debts is Load.Failed) {
                // The retry button only calls loadDebts, and the banner stays until the state's
                // debts is no longer Load.Failed.
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Banner(stringResource(R.string.sup_debt_load_failed), ButtonTone.Primary)
                    QuietButton(
                        text = stringResource(R.string.common_retry),
                        onClick = { vm.loadDebts() },
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
            }

            // The empty check looks only at the suppliers list, so the list still shows while
            // balances are loading or after they fail.
            if (ui.suppliers.isEmpty()) {
                EmptyState(
                    title = stringResource(R.string.sup_empty_title),
                    body = stringResource(
                        if (ui.isManager) R.string.sup_empty_body_manager
                        else R.string.sup_empty_body_worker,
                    ),
                )
            } else {
                // Loaded balances keyed by supplier id; managers only.
                val debts = (ui.debts as? Load.Ready)?.data
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying items by supplier id lets the lazy list keep per-row state matched to
                    // the right supplier when the list changes. A row gets a null debt if the user
                    // is not a manager, if balances are not Ready, or if the map has no entry for
                    // that id.
                    items(ui.suppliers, key = { it.id }) { s ->
                        SupplierRow(
                            entity = s,
                            debt = if (ui.isManager) debts?.get(s.id) else null,
                            onClick = { nav.navigate(Routes.supplier(s.id)) },
                        )
                    }
                }
            }
        }
    }

    // New-supplier dialog.
    if (ui.dialogOpen) {
        // Dismissing by tapping outside and pressing cancel both go through closeDialog. The
        // cancel button is disabled while busy, and the fields are disabled too.
        AlertDialog(
            onDismissRequest = { vm.closeDialog() },
            title = { Text(stringResource(R.string.sup_new)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Blank includes whitespace-only input, so a name of three spaces still shows
                    // the required error.
                    AmalimTextField(
                        value = ui.draftName,
                        onValueChange = vm::setName,
                        label = stringResource(R.string.sup_name),
                        isError = ui.draftName.isBlank(),
                        supportingText = if (ui.draftName.isBlank()) stringResource(R.string.common_required) else null,
                        enabled = !ui.busy,
                    )
                    AmalimTextField(
                        value = ui.draftPhone,
                        onValueChange = vm::setPhone,
                        label = stringResource(R.string.sup_phone),
                        keyboardType = KeyboardType.Phone,
                        enabled = !ui.busy,
                    )
                    AmalimTextField(
                        value = ui.draftNotes,
                        onValueChange = vm::setNotes,
                        label = stringResource(R.string.sup_notes),
                        singleLine = false,
                        enabled = !ui.busy,
                    )
                    // errorRes is a string resource id supplied by the view model. It is shown
                    // inside the dialog so the draft stays in place for another attempt.
                    ui.errorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
                }
            },
            confirmButton = {
                BigButton(
                    text = stringResource(R.string.sup_create_action),
                    onClick = { vm.create() },
                    enabled = ui.canCreate,
                    loading = ui.busy,
                )
            },
            dismissButton = {
                TextButton(onClick = { vm.closeDialog() }, enabled = !ui.busy) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
        )
    }
}

/**
 * Draws one tappable supplier card, with the name and optional phone on the left and, when debt is
 * non-null, a balance column on the right.
 */
@Composable
private fun SupplierRow(entity: SupplierEntity, debt: Long?, onClick: () -> Unit) {
    Card(onClick = onClick) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(entity.name, style = MaterialTheme.typography.titleLarge)
                // The phone line is skipped when the phone is null or blank, so an empty phone
                // leaves no gap under the name.
                entity.phone?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = AmalimColors.InkSoft, style = MaterialTheme.typography.bodyMedium)
                }
            }
            if (debt != null) {
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        stringResource(R.string.sup_debt),
                        color = AmalimColors.InkFaint, style = MaterialTheme.typography.labelMedium,
                    )
                    // Only a positive balance uses the danger colour. For example, a debt of 0 or
                    // a negative value is drawn in soft ink, and both are formatted by
                    // Money.display.
                    Text(
                        Money.display(debt),
                        color = if (debt > 0) AmalimColors.Danger else AmalimColors.InkSoft,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
            }
        }
    }
}
