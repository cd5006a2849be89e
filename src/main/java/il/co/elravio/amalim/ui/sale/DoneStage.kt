/*
 * Renders the last stage of a sale: a scaffold whose bottom bar offers a new sale or the way home,
 * and a scrolling column with a delivery banner above the sale summary. The banner reads two flows
 * from the view model, the queued status and the online flag, so it changes while the sale waits
 * in the outbox. The summary comes from the passed SaleUi and is drawn only when its done field is
 * set.
 */
package il.co.elravio.amalim.ui.sale

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.MoneyText
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.money
import il.co.elravio.amalim.ui.components.payMethodLabelRes
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Stage 4 — the sale is stored in the outbox. Shows its [DoneSummary] and its live delivery
 * status ([SaleViewModel.queued]: pending, pending while offline, sent or failed); [onNext]
 * starts a new sale and [onHome] leaves to the home screen.
 */
@Composable
fun DoneStage(vm: SaleViewModel, ui: SaleUi, onNext: () -> Unit, onHome: () -> Unit) {
    // Collecting the flow here recomposes the stage each time the queued status emits, so the
    // banner moves from pending to sent or failed without the caller passing anything new.
    val queued by vm.queued.collectAsState()
    // The online flag only picks the wording of a pending banner; sent and failed ignore it.
    val online by vm.online.collectAsState()

    ScreenScaffold(
        title = stringResource(R.string.sale_title_done),
        bottomBar = {
            BottomActions {
                BigButton(stringResource(R.string.sale_new), onNext)
                QuietButton(stringResource(R.string.sale_go_home), onHome, Modifier.fillMaxWidth())
            }
        },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The banner is drawn above the summary and appears even when no summary exists.
            DeliveryStatus(queued, online)
            // With a null done summary the stage shows only the delivery banner.
            ui.done?.let { DoneSummaryCard(it) }
        }
    }
}

/** The sale's delivery status as a banner; a pending sale says whether it waits for the network. */
@Composable
private fun DeliveryStatus(status: QueuedStatus, online: Boolean) {
    when (status) {
        QueuedStatus.Sent -> Banner(stringResource(R.string.sale_status_sent), ButtonTone.Success)
        QueuedStatus.Failed -> Banner(stringResource(R.string.sale_status_failed), ButtonTone.Danger)
        // Pending has two texts: one while online, and one saying the sale waits for the network
        // when the device is offline.
        QueuedStatus.Pending -> Banner(
            stringResource(if (online) R.string.sale_status_pending else R.string.sale_status_pending_offline),
            ButtonTone.Secondary,
        )
    }
}

/** Total, the recorded payments, the change given and the customer, when there is one. */
@Composable
private fun DoneSummaryCard(done: DoneSummary) {
    Card {
        SectionLabel(stringResource(R.string.sale_done_total))
        MoneyText(done.total, sizeSp = 32)
        // The payments heading is skipped when no payment was recorded, so no empty section is
        // shown.
        if (done.payments.isNotEmpty()) {
            SectionLabel(stringResource(R.string.sale_done_payments))
            done.payments.forEach { p ->
                KeyValueRow(stringResource(payMethodLabelRes(p.method)), money(p.amount))
            }
        }
        // Change gets a row only when it is above zero; with zero change, for example an exact
        // card payment of the total, no row is added.
        if (done.change > 0) {
            KeyValueRow(
                stringResource(R.string.sale_done_change),
                money(done.change),
                valueColor = AmalimColors.Success,
                strong = true,
            )
        }
        // A sale with a null customerName gets no customer row.
        done.customerName?.let {
            KeyValueRow(stringResource(R.string.sale_done_customer), it)
        }
    }
}
