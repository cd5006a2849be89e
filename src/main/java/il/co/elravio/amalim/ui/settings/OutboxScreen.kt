/*
 * Shows the outbox: the queued sales as a list of cards, the drain's status above them, and a
 * send-now button at the bottom. OutboxViewModel supplies three flows, the rows (null while
 * loading), the drain status and the online flag, and receives the actions sendNow, requeue and
 * discard. Discard takes two steps: a row's button only stores its id in a saveable variable, and
 * the dialog drawn at the end of the screen calls discard and clears it. Row state is compared
 * against the plain strings "pending" and "failed".
 */
package il.co.elravio.amalim.ui.settings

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.data.db.OutboxEntity
import il.co.elravio.amalim.data.outbox.DrainPhase
import il.co.elravio.amalim.data.outbox.DrainStatus
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.LoadingState
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.sales.queuedIso
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * The sales still waiting for the server, every branch: each with its state, attempts and last
 * error. Send now wakes the drain; a failed sale can be put back in line; any sale can be
 * discarded with its pending stock deltas after a confirm.
 */
@Composable
fun OutboxScreen(nav: NavHostController) {
    // The graph from the composition local is captured by the factory lambda, and viewModel runs
    // that lambda only when no OutboxViewModel is stored for this screen yet.
    val graph = LocalAppGraph.current
    val vm: OutboxViewModel = viewModel(factory = factoryOf { OutboxViewModel(graph) })
    // rows stays null until the first load; the list below shows that as a loading state, not as
    // an empty outbox.
    val rows by vm.rows.collectAsState()
    val status by vm.status.collectAsState()
    // online gates the send-now button and shows the offline banner.
    val online by vm.online.collectAsState()
    // The id of the row waiting for the discard confirm; null = no dialog.
    var discardId by rememberSaveable { mutableStateOf<String?>(null) }

    ScreenScaffold(
        title = stringResource(R.string.outbox_title),
        onBack = { nav.popBackStack() },
        bottomBar = {
            BottomActions {
                // Only pending rows are sent; failed ones wait for a requeue.
                BigButton(
                    text = stringResource(R.string.settings_send_now),
                    onClick = vm::sendNow,
                    enabled = online && rows.orEmpty().any { it.state == "pending" },
                    loading = status.phase == DrainPhase.Sending,
                )
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The status block stays above the list whether it is loading, empty or full.
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                DrainStatusText(status)
                // Offline is shown as a banner; the send-now button is also disabled in that case.
                if (!online) Banner(stringResource(R.string.outbox_offline), ButtonTone.Secondary)
            }
            // Copied into a local val so the null check can smart-cast it; a delegated property
            // such as rows can't be smart-cast.
            val list = rows
            when {
                list == null -> LoadingState()
                list.isEmpty() -> EmptyState(
                    stringResource(R.string.outbox_empty_title),
                    stringResource(R.string.outbox_empty_body),
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Items are keyed by row id, so when a row leaves the list its neighbours keep
                    // their own item state.
                    items(list, key = { it.id }) { row ->
                        OutboxRow(
                            row = row,
                            onRequeue = { vm.requeue(row.id) },
                            onDiscard = { discardId = row.id },
                        )
                    }
                }
            }
        }
    }

    // The dialog is drawn only while discardId holds an id: confirm discards that id and clears
    // it, while cancel or an outside dismiss only clears it. Because discardId is saved with
    // rememberSaveable, an open confirm comes back after the activity is recreated.
    discardId?.let { id ->
        AlertDialog(
            onDismissRequest = { discardId = null },
            confirmButton = {
                TextButton(onClick = {
                    vm.discard(id)
                    discardId = null
                }) { Text(stringResource(R.string.outbox_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { discardId = null }) { Text(stringResource(R.string.common_cancel)) }
            },
            title = { Text(stringResource(R.string.outbox_delete_title)) },
            text = { Text(stringResource(R.string.outbox_delete_body)) },
        )
    }
}

/** What the drain is doing, and when it last delivered. */
@Composable
private fun DrainStatusText(status: DrainStatus) {
    // In the Error phase the last error is put into the error text when present; a null lastError
    // falls back to the generic error text.
    val text = when (status.phase) {
        DrainPhase.Idle -> stringResource(R.string.outbox_status_idle)
        DrainPhase.Sending -> stringResource(R.string.outbox_status_sending)
        DrainPhase.Error -> status.lastError?.let { stringResource(R.string.outbox_status_error, it) }
            ?: stringResource(R.string.outbox_status_error_generic)
    }
    // Only the Error phase is coloured as danger; idle and sending use the soft ink.
    Text(
        text,
        style = MaterialTheme.typography.bodyMedium,
        color = if (status.phase == DrainPhase.Error) AmalimColors.Danger else AmalimColors.InkSoft,
    )
    // lastOkAt is epoch millis: queuedIso turns it into an ISO string, Dates.time formats the
    // time, and a null result leaves the time part empty.
    status.lastOkAt?.let { ms ->
        Text(
            stringResource(R.string.outbox_status_last_ok, Dates.time(queuedIso(ms)).orEmpty()),
            style = MaterialTheme.typography.bodyMedium,
            color = AmalimColors.InkSoft,
        )
    }
}

/** One queued sale: summary, when it was made, its state, attempts and last error, and actions. */
@Composable
private fun OutboxRow(row: OutboxEntity, onRequeue: () -> Unit, onDiscard: () -> Unit) {
    // Any state other than "failed" is shown as pending.
    val failed = row.state == "failed"
    // The creation time is converted once and used for both the day and the time below.
    val created = queuedIso(row.createdAtMillis)
    Card {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(row.summary, style = MaterialTheme.typography.titleMedium, color = AmalimColors.Ink)
                // listOfNotNull drops a part that formats to null, so the line shows only the day
                // or only the time rather than the text "null".
                Text(
                    listOfNotNull(Dates.dayMonth(created), Dates.time(created)).joinToString(" "),
                    style = MaterialTheme.typography.bodyMedium,
                    color = AmalimColors.InkSoft,
                )
            }
            if (failed) {
                Chip(stringResource(R.string.outbox_state_failed), AmalimColors.DangerBg, AmalimColors.Danger)
            } else {
                Chip(stringResource(R.string.outbox_state_pending), AmalimColors.WarnBg, AmalimColors.Warn)
            }
        }
        // A row with zero attempts shows no attempts line.
        if (row.attempts > 0) {
            Text(
                stringResource(R.string.outbox_attempts, row.attempts),
                style = MaterialTheme.typography.bodyMedium,
                color = AmalimColors.InkSoft,
            )
        }
        // The last error is shown in danger colour only when the row has one.
        row.lastError?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.Danger)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Retry is offered only for failed rows, since pending ones are still in line; delete
            // is offered for every row.
            if (failed) QuietButton(stringResource(R.string.common_retry), onRequeue)
            QuietButton(stringResource(R.string.outbox_delete), onDiscard)
        }
    }
}
