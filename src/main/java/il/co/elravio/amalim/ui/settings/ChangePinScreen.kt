/*
 * Renders the change-PIN screen from a view model's state and sends each field edit and the submit
 * tap back to it. The screen recomputes per-field error flags and one hint line from that state on
 * every recomposition. When the state reports success, a banner appears and the screen pops itself
 * off the navigation stack after a short delay.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.foundation.layout.Arrangement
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
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.PinField
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors
import kotlinx.coroutines.delay

/**
 * Change the PIN for the currently selected account.
 *
 * The flow is current → new → confirming, and the new PIN must meet [PinRules].
 * A wrong current PIN is flagged on the field and as a banner.
 */
@Composable
fun ChangePinScreen(nav: NavHostController) {
    val app = LocalAppGraph.current
    // viewModel() keeps one instance per back-stack entry, so the factory runs only when none
    // exists and the state survives recomposition and configuration changes.
    val vm: ChangePinViewModel = viewModel(factory = factoryOf { ChangePinViewModel(app) })
    // Every new state emission recomposes the screen, which recomputes all flags below.
    val ui by vm.ui.collectAsState()

    // Success: confirm briefly, then close this overlay.
    LaunchedEffect(ui.done) {
        // Keyed on done, so the effect restarts when done flips; if the screen leaves composition
        // during the 1.2 s wait, the coroutine is cancelled and no second pop happens.
        if (ui.done) { delay(1_200); nav.popBackStack() }
    }

    ScreenScaffold(
        title = stringResource(R.string.change_pin_title),
        onBack = { nav.popBackStack() },
        bottomBar = {
            BottomActions {
                // Enabled and loading come straight from state, so the button cannot be tapped
                // again until the view model reports it is allowed.
                BigButton(
                    text = stringResource(R.string.change_pin_action),
                    onClick = vm::submit,
                    enabled = ui.canSubmit,
                    loading = ui.busy,
                )
            }
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                stringResource(R.string.change_pin_body),
                style = MaterialTheme.typography.bodyMedium,
                color = AmalimColors.InkSoft,
            )

            // The current PIN is judged only once the new PIN has text too, so typing in the first
            // field alone never shows an error.
            val currentInvalid = ui.current.isNotEmpty() && ui.pin.isNotEmpty() && !PinRules.isValid(ui.current)
            // Also marks this field after a submit fails with the wrong-current error, even when
            // its format passes PinRules.
            val currentErr = currentInvalid || ui.errorRes == R.string.change_pin_error_wrong_current
            val newErr = ui.pin.isNotEmpty() && !PinRules.isValid(ui.pin)
            PinField(ui.current, vm::setCurrent, stringResource(R.string.change_pin_current), isError = currentErr)
            PinField(ui.pin, vm::setPin, stringResource(R.string.change_pin_new), isError = newErr)
            // Marked only for a mismatch, and only after something has been typed here.
            PinField(
                ui.confirm, vm::setConfirm, stringResource(R.string.change_pin_confirm),
                isError = ui.confirm.isNotEmpty() && ui.problem == PinRules.Problem.Mismatch,
            )

            // Hint / inline problem. Hide the length complaint unless the current
            // or new PIN is flagged, and the mismatch complaint while confirming is empty.
            val problem = ui.problem?.takeUnless {
                (it == PinRules.Problem.Length && !currentInvalid && !newErr) ||
                    (it == PinRules.Problem.Mismatch && ui.confirm.isEmpty())
            }
            // A surviving problem shows its own message in danger colour; otherwise the generic
            // PIN hint shows in soft ink.
            Text(
                problem?.let { stringResource(it.res()) }
                    ?: stringResource(R.string.user_edit_pin_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = if (problem != null) AmalimColors.Danger else AmalimColors.InkSoft,
            )

            // Submission outcome.
            ui.errorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
            // Shown during the same 1.2 s wait that precedes the automatic pop.
            if (ui.done) Banner(stringResource(R.string.change_pin_done), ButtonTone.Success)
        }
    }
}
