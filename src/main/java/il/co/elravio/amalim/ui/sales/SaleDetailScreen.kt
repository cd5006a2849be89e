/*
 * Shows one sale with its totals, line items and payments, and lets the user void it.
 * SaleDetailScreen gets a view model for the sale id, collects its state flows, and renders the
 * loaded SaleDto through LoadBox, SummaryCard and paymentLabel. Voiding runs through the view
 * model in a fixed order: openVoid raises ui.voidDialog, setReason edits ui.reason, and
 * confirmVoid submits it. While that runs, ui.busy locks the dialog, and ui.errorRes reports a
 * failure inside it.
 */
package il.co.elravio.amalim.ui.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.PaymentDto
import il.co.elravio.amalim.data.api.SaleDto
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.MoneyText
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.dataOrNull
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.payMethodLabelRes
import il.co.elravio.amalim.ui.theme.AmalimColors

/** Sale detail: summary, items, payments and an optional void dialog. */
@Composable
fun SaleDetailScreen(nav: NavHostController, saleId: String) {
    val graph = LocalAppGraph.current
    // The key carries the sale id, so each sale gets its own view model in the store; a fixed key
    // would hand back a view model already built for another sale.
    val vm: SaleDetailViewModel = viewModel(
        key = "sale-detail-$saleId",
        factory = factoryOf { SaleDetailViewModel(graph, saleId) },
    )
    val ui by vm.ui.collectAsState()
    val productNames by vm.productNames.collectAsState()
    val customer by vm.customer.collectAsState()
    val workerNames by vm.workerNames.collectAsState()
    val online by vm.online.collectAsState()
    // sale is null whenever ui.sale holds no data, and that single null check hides both the date
    // subtitle and the bottom bar.
    val sale = ui.sale.dataOrNull

    ScreenScaffold(
        title = stringResource(R.string.sales_detail_title),
        subtitle = sale?.let {
            // orEmpty turns a null result from Dates into an empty string, so the format string
            // always gets both arguments.
            stringResource(
                R.string.sales_detail_datetime,
                Dates.full(it.soldAt).orEmpty(),
                Dates.time(it.soldAt).orEmpty(),
            )
        },
        onBack = { nav.popBackStack() },
        bottomBar = {
            if (sale != null && !ui.isVoided) {
                // The bar exists only for a loaded sale that is not yet voided; going offline
                // keeps it visible but disables the button.
                BottomActions {
                    // Voiding is enabled only while online.
                    BigButton(
                        text = stringResource(R.string.sales_detail_void),
                        onClick = vm::openVoid,
                        tone = ButtonTone.Secondary,
                        icon = Icons.Filled.Block,
                        enabled = online,
                    )
                }
            }
        },
    ) { padding ->
        // LoadBox passes the loaded value to this block and handles the other states with
        // retry.
        LoadBox(ui.sale, onRetry = vm::load, modifier = Modifier.padding(padding)) { dto ->
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                if (ui.isVoided) {
                    Banner(
                        buildString {
                            append(stringResource(R.string.sales_detail_voided_banner))
                            // The reason is added only when present, so a void with no reason
                            // shows the bare voided text and "wrong item" shows as "<voided text>
                            // — wrong item".
                            dto.voidReason?.let { append(" — ").append(it) }
                        },
                        tone = ButtonTone.Danger,
                    )
                }
                // Both names come from lookups that can miss; a userId absent from workerNames
                // or a null customer yields null, and SummaryCard then drops that row.
                SummaryCard(
                    dto,
                    workerName = workerNames[dto.userId],
                    customerName = customer?.name,
                )

                SectionLabel(stringResource(R.string.sales_detail_lines))
                // Lines keep the sale's order; a productId missing from productNames shows the
                // unknown-product label instead of a name.
                dto.lines.forEach { line ->
                    KeyValueRow(
                        productNames[line.productId]
                            ?: stringResource(R.string.sales_detail_unknown_product),
                        Money.display(line.lineTotal),
                    )
                }

                SectionLabel(stringResource(R.string.sales_detail_payments))
                // One row per payment, in list order, with the label built from kind and method by
                // paymentLabel.
                dto.payments.forEach { p ->
                    KeyValueRow(paymentLabel(p), Money.display(p.amount))
                }
            }
        }
    }

    // ── Void dialog ───────────────────────────────────────────
    if (ui.voidDialog) {
        // The dialog is drawn outside the scaffold, so it overlays the whole screen. Confirm needs
        // a non-blank reason and no request in flight, so a reason of only spaces keeps it
        // disabled.
        AlertDialog(
            onDismissRequest = vm::closeVoid,
            confirmButton = {
                TextButton(
                    onClick = vm::confirmVoid,
                    enabled = ui.reason.isNotBlank() && !ui.busy,
                ) { Text(stringResource(R.string.sales_detail_void_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = vm::closeVoid, enabled = !ui.busy) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
            title = { Text(stringResource(R.string.sales_detail_void_dialog_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(stringResource(R.string.sales_detail_void_dialog_body))
                    AmalimTextField(
                        value = ui.reason,
                        onValueChange = vm::setReason,
                        label = stringResource(R.string.sales_detail_void_reason),
                        enabled = !ui.busy,
                    )
                    // errorRes holds a string resource id; the banner appears only while it is
                    // non-null.
                    ui.errorRes?.let {
                        Banner(stringResource(it), tone = ButtonTone.Danger)
                    }
                }
            },
        )
    }
}

/**
 * Shows the headline total, the discount breakdown, the worker, customer and note rows, and a
 * preorder chip. Each part appears only when its source value is present.
 */
@Composable
private fun SummaryCard(dto: SaleDto, workerName: String?, customerName: String?) {
    Card {
        Column {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.sales_detail_total),
                    color = AmalimColors.InkSoft,
                    style = MaterialTheme.typography.titleMedium,
                )
                MoneyText(dto.total, sizeSp = 32)
            }
            // Pricing breakdown when any discount was applied.
            if (dto.discountTotal > 0) {
                // Both breakdown rows depend on one check, so a discountTotal of 0 hides the list
                // total and the discount together.
                KeyValueRow(
                    label = stringResource(R.string.sales_detail_list_total),
                    value = Money.display(dto.listTotal),
                )
                KeyValueRow(
                    label = stringResource(R.string.sales_detail_discount_total),
                    value = Money.display(dto.discountTotal),
                    valueColor = AmalimColors.Success,
                )
            }
            workerName?.let {
                KeyValueRow(stringResource(R.string.sales_detail_worker), it)
            }
            customerName?.let {
                KeyValueRow(stringResource(R.string.sales_detail_customer), it)
            }
            // A note of only whitespace counts as absent, so no empty Note row is shown.
            dto.note?.takeIf { it.isNotBlank() }?.let {
                KeyValueRow(stringResource(R.string.sales_detail_note), it)
            }
            // Any non-null preorderId marks the sale as coming from a preorder; the id itself is
            // never displayed.
            if (dto.preorderId != null) {
                Chip(
                    stringResource(R.string.sales_detail_preorder),
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }
    }
}

/**
 * Builds the payment label from the localized method name. The kinds "deposit" and "refund" wrap
 * that name in their own format string, and every other kind, including unknown ones, shows the
 * method name alone.
 */
@Composable
private fun paymentLabel(p: PaymentDto): String {
    val method = stringResource(payMethodLabelRes(p.method))
    return when (p.kind) {
        "deposit" -> stringResource(R.string.sales_detail_payment_deposit, method)
        "refund" -> stringResource(R.string.sales_detail_payment_refund, method)
        else -> method
    }
}
