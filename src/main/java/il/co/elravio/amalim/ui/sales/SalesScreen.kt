/*
 * Shows one day's sales. SalesScreen collects the view model's UI, session, branch, branch-list
 * and queued-outbox flows, filters the queued rows to the viewed date, and puts a DateBar above
 * the list. Date and branch changes go back to the view model through setDate, prevDay, nextDay
 * and setBranch, and the screen recomposes from the new flow values. Until the live load is Ready,
 * the day's queued rows render on their own through QueuedRow; once it is Ready, both lists go
 * together to SalesContent. SaleRow draws a single server sale and dims voided ones.
 */
package il.co.elravio.amalim.ui.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.SaleDto
import il.co.elravio.amalim.data.db.OutboxEntity
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.BranchPicker
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.payMethodLabelRes
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Sales history for one day: sales from the server plus anything still queued offline.
 * A day bar above the list picks the date; managers also get a branch picker.
 */
@Composable
fun SalesScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // The factory builds SalesViewModel from the current app graph; viewModel reuses the instance
    // held by the current owner's store, so the factory runs only when none exists yet.
    val vm: SalesViewModel = viewModel(factory = factoryOf { SalesViewModel(graph) })
    val ui by vm.ui.collectAsState()
    val session by vm.session.collectAsState()
    val branches by vm.branches.collectAsState()
    val branchId by vm.branchId.collectAsState()
    val queued by vm.queued.collectAsState()
    // Kept as a State object rather than a delegated value, so SalesContent receives the holder
    // itself and reads the names from it there.
    val workerNames = vm.workerNames.collectAsState()
    // Only queued rows for the day being viewed.
    val queuedForDay = remember(queued, ui.date) {
        // queuedDay turns each row's creation millis into a date that is compared with the viewed
        // date; remember reruns the filter only when the queued list or the date changes.
        queued.filter { queuedDay(it.createdAtMillis) == ui.date }
    }
    // Today's date, read at each composition.
    val today = Dates.today()
    ScreenScaffold(
        title = stringResource(R.string.sales_title),
        onBack = { nav.popBackStack() },
        actions = {
            if (session?.isManager == true) {
                // Shown only when a session exists and says manager. A null selection is ignored,
                // so setBranch is called only with a real branch.
                BranchPicker(branches, branchId, onSelect = { it?.let(vm::setBranch) }, modifier = Modifier.padding(end = 8.dp))
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            DateBar(
                date = ui.date,
                today = today,
                onPick = vm::setDate,
                onPrevious = vm::prevDay,
                onNext = vm::nextDay,
            )
            // While the live list isn't loaded, the day's queued rows are still shown above it.
            if (ui.live !is Load.Ready && queuedForDay.isNotEmpty()) {
                // With weight and fill = false this block shrinks to its content but takes no more
                // than the space left, so the LoadBox below keeps room. It scrolls on its own when
                // many rows are queued.
                Column(
                    Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    queuedForDay.forEach { QueuedRow(it) }
                }
            }
            // Once live is Ready, the queued rows move into SalesContent instead of the block
            // above, so they are not drawn twice. The empty state shows only when both the server
            // list and the day's queued rows are empty. For example, zero sales with one queued
            // row still renders SalesContent.
            LoadBox(
                load = ui.live,
                onRetry = vm::reload,
                isEmpty = { it.isEmpty() && queuedForDay.isEmpty() },
                empty = {
                    EmptyState(stringResource(R.string.sales_empty_title), stringResource(R.string.sales_empty_body))
                },
            ) { sales ->
                SalesContent(sales, queuedForDay, workerNames, nav)
            }
        }
    }
}

/** Day bar: today/yesterday chips, previous/next day buttons and the shown date. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateBar(
    date: java.time.LocalDate,
    today: java.time.LocalDate,
    onPick: (java.time.LocalDate) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Both chip dates come from the today passed in. Tapping a chip jumps straight to its date
        // through onPick, and the chip whose date equals the shown date is marked selected.
        FilterChip(
            selected = date == today,
            onClick = { onPick(today) },
            label = { Text(stringResource(R.string.common_today)) },
        )
        val yesterday = today.minusDays(1)
        FilterChip(
            selected = date == yesterday,
            onClick = { onPick(yesterday) },
            label = { Text(stringResource(R.string.common_yesterday)) },
        )
        Spacer(Modifier.weight(1f))
        // Previous day has no lower bound, so this button is always enabled, unlike the next-day
        // button.
        IconButton(
            onClick = onPrevious,
            modifier = Modifier.size(48.dp),
        ) { Icon(Icons.Filled.ChevronRight, contentDescription = stringResource(R.string.sales_prev_day)) }
        Text(
            Dates.full(date),
            style = MaterialTheme.typography.titleMedium,
        )
        // The next day is only reachable up to today.
        IconButton(
            onClick = onNext,
            modifier = Modifier.size(48.dp),
            enabled = date.isBefore(today),
        ) { Icon(Icons.Filled.ChevronLeft, contentDescription = stringResource(R.string.sales_next_day)) }
    }
}

/** A queued (offline-saved) sale row with a "queued" or "failed" chip. */
@Composable
internal fun QueuedRow(row: OutboxEntity) {
    // Only the exact state string "failed" gets the danger chip. Any other state, including
    // unknown ones, is shown as queued.
    val failed = row.state == "failed"
    Card {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // queuedIso turns the creation millis into the input Dates.time takes. If Dates.time
            // returns null, the time slot is left blank and only the summary shows.
            Text(
                stringResource(
                    R.string.sales_row_title,
                    Dates.time(queuedIso(row.createdAtMillis)) ?: "",
                    row.summary,
                ),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )
            if (failed) {
                Chip(stringResource(R.string.sales_failed_chip), AmalimColors.DangerBg, AmalimColors.Danger)
            } else {
                Chip(stringResource(R.string.sales_queued_chip), AmalimColors.WarnBg, AmalimColors.Warn)
            }
        }
    }
}

/** One sale row: time and total as the title, payment methods and [detail] (if known) below. A
 *  voided sale is dimmed and gets a "voided" chip. */
@Composable
internal fun SaleRow(sale: SaleDto, detail: String?, onClick: () -> Unit) {
    // Only the exact status "voided" dims the card and adds the chip. The card stays clickable
    // either way.
    val voided = sale.status == "voided"
    // Methods are made distinct before they get labels, so payments of cash, card and cash give
    // two labels, not three.
    val methods = sale.payments.map { it.method }.distinct().map { stringResource(payMethodLabelRes(it)) }
    // An empty payment list gives null rather than an empty string, so it drops out of the
    // subtitle.
    val pay = methods.takeIf { it.isNotEmpty() }?.joinToString(" · ")
    // Null and empty parts are dropped from the joined subtitle.
    val subtitle = listOfNotNull(pay, detail?.ifEmpty { null }).joinToString(" · ")
    Card(modifier = Modifier.alpha(if (voided) 0.55f else 1f), onClick = onClick) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Uses the same title resource as queued rows, filled here with the sale time and
                // the displayed total. A null time leaves that slot blank.
                Text(
                    stringResource(R.string.sales_row_title, Dates.time(sale.soldAt) ?: "", Money.display(sale.total)),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                // For example, a sale with no payments and a null or empty detail leaves the
                // subtitle empty, so the second line is left out.
                if (subtitle.isNotEmpty()) Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
            }
            if (voided) Chip(stringResource(R.string.sales_voided_chip), AmalimColors.DangerBg, AmalimColors.Danger)
        }
    }
}
