/*
 * Renders a form for creating or editing a customer, driven by a CustomerEditViewModel whose ui
 * state and the app-wide online flag are collected as Compose state. Edits flow from the text
 * fields into the view model setters, and the save button calls save. When the state later reports
 * a saved id, an effect pops the screen; in create mode it first writes that id into the previous
 * entry's SavedStateHandle. Saving needs both ui.canSave and connectivity, and all fields lock
 * while busy.
 */
package il.co.elravio.amalim.ui.customers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.LocalAppGraph

/** SavedStateHandle key carrying a newly-created customer's id back to the previous screen. */
private const val RESULT_CUSTOMER_ID = "customerId"

/**
 * Customer create / edit screen. `customerId == null` → create mode (returns the new id
 * to the previous back stack entry via SavedStateHandle); non-null → edit mode.
 */
@Composable
fun CustomerEditScreen(nav: NavHostController, customerId: String?) {
    val graph = LocalAppGraph.current
    // viewModel returns the instance already held by the current ViewModelStoreOwner, so the
    // factory and its captured customerId are used only on first creation, not on recomposition.
    val vm: CustomerEditViewModel = viewModel(
        factory = factoryOf { CustomerEditViewModel(graph, customerId) },
    )
    val ui by vm.ui.collectAsState()
    // Collected separately from ui so losing connectivity disables saving without any view model
    // involvement.
    val online by graph.connectivity.online.collectAsState()

    // Keyed on savedId, so the effect restarts only when that value changes; the initial null run
    // does nothing.
    LaunchedEffect(ui.savedId) {
        val saved = ui.savedId ?: return@LaunchedEffect
        // Create mode → hand the new id back to the previous screen. Edit → nothing.
        if (ui.created) {
            // Written before popBackStack so the previous entry already holds the id when it
            // resumes; a missing previous entry skips the hand-off silently.
            nav.previousBackStackEntry?.savedStateHandle?.set(RESULT_CUSTOMER_ID, saved)
        }
        // Runs in both modes, so any non-null savedId closes the screen.
        nav.popBackStack()
    }

    ScreenScaffold(
        title = stringResource(
            if (ui.isEdit) R.string.customer_edit_title_edit else R.string.customer_edit_title_new
        ),
        onBack = { nav.popBackStack() },
        bottomBar = {
            if (ui.load is Load.Ready) {
                // The whole bar, including the button, exists only in the Ready load state, so
                // saving is impossible while loading or after a load error.
                BottomActions {
                    if (!online) {
                        Banner(
                            text = stringResource(R.string.common_offline_hint),
                            tone = ButtonTone.Primary,
                        )
                    }
                    // With online false and canSave true, the button stays disabled and the banner
                    // above explains why.
                    BigButton(
                        text = stringResource(
                            if (ui.isEdit) R.string.customer_edit_save_edit else R.string.customer_edit_save_new
                        ),
                        onClick = vm::save,
                        enabled = ui.canSave && online,
                        loading = ui.busy,
                    )
                }
            }
        },
    ) { inner ->
        LoadBox(ui.load, { vm.load() }, modifier = Modifier.padding(inner)) {
            // imePadding together with verticalScroll keeps the lower fields reachable when the
            // keyboard is open.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // errorRes holds a string resource id, resolved here only when non-null.
                ui.errorRes?.let { Banner(stringResource(it), tone = ButtonTone.Danger) }

                // The blank-name error shows immediately, even before the user types, because it
                // is computed from the current value on every recomposition.
                AmalimTextField(
                    value = ui.name,
                    onValueChange = vm::setName,
                    label = stringResource(R.string.customer_edit_name),
                    isError = ui.name.isBlank(),
                    supportingText = if (ui.name.isBlank()) stringResource(R.string.customer_edit_name_required) else null,
                    enabled = !ui.busy,
                )
                AmalimTextField(
                    value = ui.phone,
                    onValueChange = vm::setPhone,
                    label = stringResource(R.string.customer_edit_phone),
                    keyboardType = KeyboardType.Phone,
                    enabled = !ui.busy,
                )
                // singleLine false lets notes wrap across lines.
                AmalimTextField(
                    value = ui.notes,
                    onValueChange = vm::setNotes,
                    label = stringResource(R.string.customer_edit_notes),
                    singleLine = false,
                    enabled = !ui.busy,
                )
            }
        }
    }
}
