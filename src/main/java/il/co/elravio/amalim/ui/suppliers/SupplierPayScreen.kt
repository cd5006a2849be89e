/*
 * Renders the payment form for a single supplier and sends every edit and the submit action to a
 * SupplierPayViewModel. The screen reads all it shows from the view model's state flow and redraws
 * on each emission. The three-valued isManager flag picks one of three bodies, and the bottom bar
 * appears only for a manager. When the state's done flag turns true, an effect pops the back
 * stack, so the screen closes itself after a successful payment.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.LoadingState
import il.co.elravio.amalim.ui.components.MoneyField
import il.co.elravio.amalim.ui.components.PaymentMethodTiles
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Manager-only supplier payment. Reuses the shared amount / payment-method
 * tiles / note fields. On success the VM flags [SupplierPayUi.done] and the
 * screen pops back. A non-manager only sees an explanatory empty state.
 */
@Composable
fun SupplierPayScreen(nav: NavHostController, supplierId: String) {
    val graph = LocalAppGraph.current
    // viewModel returns the instance already held by the current ViewModelStoreOwner, so the
    // factory lambda runs only on first creation and later supplierId values reuse that instance.
    val vm: SupplierPayViewModel = viewModel(factory = factoryOf { SupplierPayViewModel(graph, supplierId) })
    val ui by vm.ui.collectAsState()

    // Keyed on ui.done, so the effect restarts only when the flag changes; if done is already true
    // on first composition, the screen pops at once.
    LaunchedEffect(ui.done) {
        if (ui.done) nav.popBackStack()
    }

    // Read once into a local so the bottom bar and the body branch on the same value within a
    // composition.
    val isManager = ui.isManager
    ScreenScaffold(
        title = stringResource(R.string.sup_pay),
        subtitle = ui.supplierName,
        onBack = { nav.popBackStack() },
        bottomBar = {
            if (isManager == true) {
                // Shown only for true; while isManager is null or false there is no bottom bar and
                // no pay button.
                BottomActions {
                    // The offline hint is informational; whether the button is enabled depends
                    // only on ui.canSubmit.
                    if (!ui.online) {
                        Text(
                            stringResource(R.string.common_offline_hint),
                            style = MaterialTheme.typography.bodyMedium,
                            color = AmalimColors.Warn,
                        )
                    }
                    // errorRes holds a string resource id; null shows no banner.
                    ui.errorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
                    BigButton(
                        text = stringResource(R.string.sup_pay_action),
                        onClick = vm::pay,
                        enabled = ui.canSubmit,
                        loading = ui.busy,
                    )
                }
            }
        },
    ) { padding ->
        when (isManager) {
            // Null means the role is not yet known, so a loading indicator is shown instead of the
            // form.
            null -> LoadingState(Modifier.padding(padding))
            false -> Box(Modifier.padding(padding)) {
                EmptyState(
                    title = stringResource(R.string.sup_manager_only_title),
                    body = stringResource(R.string.sup_manager_only_body),
                )
            }
            true -> Column(
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // isError is false for a null amount, so an empty field is not flagged; 0L or any
                // negative value is. The field is disabled while busy.
                MoneyField(
                    value = ui.amount,
                    onValueChange = vm::setAmount,
                    label = stringResource(R.string.sup_amount),
                    isError = ui.amount?.let { it <= 0L } ?: false,
                    enabled = !ui.busy,
                )

                SectionLabel(stringResource(R.string.sup_method))
                PaymentMethodTiles(method = ui.method, onSelect = vm::setMethod)

                // Multi-line because singleLine is false, and locked while a payment is in flight.
                AmalimTextField(
                    value = ui.note,
                    onValueChange = vm::setNote,
                    label = stringResource(R.string.common_note),
                    singleLine = false,
                    enabled = !ui.busy,
                )
            }
        }
    }
}
