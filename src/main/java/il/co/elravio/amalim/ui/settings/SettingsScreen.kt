/*
 * Shows the settings screen: builds a SettingsViewModel from the app graph, collects its state
 * flows and draws a scaffold with a logout button in the bottom bar. Pressing logout only sets a
 * local flag, and the dialog shown then depends on the pending count read at that moment: any
 * pending items show a dialog that blocks logout and offers to send now, otherwise a plain
 * confirmation calls the model's logout. The content area gets its values wrapped in State holders
 * rather than plain values.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.AppGraph
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

@Composable
fun SettingsScreen(nav: NavHostController) {
    val graph: AppGraph = LocalAppGraph.current
    // viewModel returns the instance already held by the owner and uses the factory only to create
    // one; remember(graph) keeps the factory lambda the same object until the graph changes.
    val model: SettingsViewModel = viewModel(
        factory = factoryOf(remember(graph) { { SettingsViewModel(graph) } }),
    )
    val ui by model.ui.collectAsState()
    val session by model.session.collectAsState()
    val branches by model.branches.collectAsState()
    val lastRefresh by model.lastRefreshAt.collectAsState()
    val pending by model.pendingCount.collectAsState()
    val failed by model.failedCount.collectAsState()
    val online by model.online.collectAsState()
    // Held with remember, not rememberSaveable, so an open dialog is not restored after the
    // activity is recreated.
    var showLogout by remember { mutableStateOf(false) }

    ScreenScaffold(
        title = stringResource(R.string.settings_title),
        onBack = remember(nav) { { nav.popBackStack() } },
        bottomBar = { BottomActions { settingsBottomActions({ showLogout = true }, ui) } },
        content = {
            SettingsScreenContent(
                nav, model, rememberUpdatedState(session), rememberUpdatedState(branches), rememberUpdatedState(pending),
                rememberUpdatedState(failed), rememberUpdatedState(ui), rememberUpdatedState(lastRefresh),
            )(it)
        },
    )

    if (showLogout) {
        // Read on each recomposition while the flag is set, so the choice can change with the
        // dialog open: with 3 pending the blocking dialog shows, and if the count drops to 0
        // before it is closed the confirmation takes its place.
        if (pending > 0) {
            // Pending mutations block logout
            AlertDialog(
                onDismissRequest = { showLogout = false },
                title = { Text(stringResource(R.string.settings_logout_blocked_title)) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                        // pending is passed twice: first as the quantity that picks the plural
                        // form (1 against 3), then as the format argument shown in the text.
                        Text(pluralStringResource(R.plurals.settings_logout_blocked_body, pending, pending))
                        // Offline, this warning is added and the send-now button below is
                        // disabled, so only cancel or dismiss is left; when enabled, that button
                        // closes the dialog right after asking the model to send, without waiting
                        // for the result.
                        if (!online) {
                            Text(
                                stringResource(R.string.settings_logout_blocked_offline),
                                color = AmalimColors.Warn,
                            )
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = { model.sendNow(); showLogout = false }, enabled = online) {
                        Text(stringResource(R.string.settings_send_now))
                    }
                },
                dismissButton = { TextButton(onClick = { showLogout = false }) { Text(stringResource(R.string.common_cancel)) } },
            )
        } else {
            // The confirm button clears the flag before calling logout, so the dialog is gone by
            // the next recomposition whatever logout does.
            AlertDialog(
                onDismissRequest = { showLogout = false },
                title = { Text(stringResource(R.string.settings_logout_confirm_title)) },
                text = { Text(stringResource(R.string.settings_logout_confirm_body)) },
                confirmButton = {
                    TextButton(onClick = { showLogout = false; model.logout() }) { Text(stringResource(R.string.settings_logout)) }
                },
                dismissButton = { TextButton(onClick = { showLogout = false }) { Text(stringResource(R.string.common_cancel)) } },
            )
        }
    }
}

/** The logout button; it only asks for the logout dialogs and is off once a logout runs. */
@Composable
private fun settingsBottomActions(onLogout: () -> Unit, ui: SettingsUi) {
    // Turned off while ui.loggingOut is true, so the dialogs can't be opened again during a
    // logout.
    BigButton(
        text = stringResource(R.string.settings_logout),
        onClick = onLogout,
        tone = ButtonTone.Danger,
        enabled = !ui.loggingOut,
    )
}
