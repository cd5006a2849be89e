/*
 * Draws the payment stage of a sale from one SaleUi snapshot and sends every action back to
 * SaleViewModel. A lazy column holds a totals card, one card per payment line and a split button
 * that adds a line; the bottom bar holds any error banner and the complete button. The PayCheck in
 * ui.payCheck decides the button's text, whether it is enabled and whether the totals card shows
 * change. Payment lines are keyed by id, so each card keeps its own field state as lines are added
 * or removed.
 */
package il.co.elravio.amalim.ui.sale

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.PayCheck
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.MoneyField
import il.co.elravio.amalim.ui.components.PaymentMethodTiles
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.money
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Stage 3 — payment, split over one or more lines. Choosing a method on a line without an amount
 * seeds it with what the other lines leave; credit needs an attached customer. The bottom button
 * says what is still wrong ([SaleUi.payCheck]) and completes the sale once the check is Ok.
 */
@Composable
fun PayStage(vm: SaleViewModel, ui: SaleUi) {
    // Read once so the totals card and the bottom button judge the same check.
    val check = ui.payCheck
    ScreenScaffold(
        title = stringResource(R.string.sale_title_pay),
        onBack = vm::backToCart,
        bottomBar = {
            BottomActions {
                // errorRes is a string resource id; when it is null no banner is drawn above the
                // button.
                ui.errorRes?.let { Banner(stringResource(it), ButtonTone.Danger) }
                // The button is enabled only for PayCheck.Ok, and its loading look follows
                // ui.busy.
                BigButton(
                    text = payButtonLabel(check),
                    onClick = vm::complete,
                    enabled = check is PayCheck.Ok,
                    loading = ui.busy,
                )
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A fixed key keeps the totals item apart from the line items, whose keys are the line
            // ids.
            item(key = "totals") { PayTotalsCard(ui, check) }
            // removable is false when only one line is left, so the last line offers no remove
            // button.
            items(ui.payLines, key = { it.id }) { line ->
                PayLineCard(
                    line = line,
                    removable = ui.payLines.size > 1,
                    hasCustomer = ui.customer != null,
                    enabled = !ui.busy,
                    vm = vm,
                )
            }
            // Split adds another payment line through addPayLine and is off while busy, like the
            // other controls.
            item(key = "split") {
                QuietButton(
                    stringResource(R.string.sale_pay_split),
                    vm::addPayLine,
                    Modifier.fillMaxWidth(),
                    enabled = !ui.busy,
                )
            }
        }
    }
}

/** Total, what is left to pay and, when cash covers more than the total, the change. */
@Composable
private fun PayTotalsCard(ui: SaleUi, check: PayCheck) {
    Card {
        KeyValueRow(stringResource(R.string.sale_total), money(ui.total), strong = true)
        // A negative remaining is shown as 0, e.g. total 100 with 120 entered shows 0 left; Warn
        // colour is used only while remaining is above zero.
        KeyValueRow(
            stringResource(R.string.sale_pay_remaining),
            money(ui.remaining.coerceAtLeast(0)),
            valueColor = if (ui.remaining > 0) AmalimColors.Warn else AmalimColors.Ink,
        )
        // Change is read from the Ok check, not from remaining, so it appears only once the
        // payment passes the check.
        if (check is PayCheck.Ok && check.change > 0) {
            Text(
                stringResource(R.string.sale_pay_change, money(check.change)),
                style = MaterialTheme.typography.titleMedium,
                color = AmalimColors.Success,
            )
        }
    }
}

/**
 * One payment line: its method tiles (credit disabled without a customer) and its amount. The
 * amount field is rebuilt when the line is reseeded ([PayLineUi.seedVersion]), so a seeded
 * remainder replaces what the field showed.
 */
@Composable
private fun PayLineCard(
    line: PayLineUi,
    removable: Boolean,
    hasCustomer: Boolean,
    enabled: Boolean,
    vm: SaleViewModel,
) {
    Card {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A line with a null method shows the prompt text; once a method is picked the label
            // switches to the line-method text.
            Text(
                stringResource(
                    if (line.method == null) R.string.sale_pay_method_for_line else R.string.sale_pay_line_method,
                ),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
                color = AmalimColors.InkSoft,
            )
            // Remove calls removePayLine with this line's id and follows the same enabled flag as
            // the amount field.
            if (removable) {
                IconButton(onClick = { vm.removePayLine(line.id) }, enabled = enabled, content = payRemoveIcon)
            }
        }
        // Without a customer, Credit is in the disabled set and its tile carries a subtitle saying
        // why; with a customer no tile is disabled and no subtitle is shown.
        PaymentMethodTiles(
            method = line.method,
            onSelect = { vm.selectPayMethod(line.id, it) },
            disabled = if (hasCustomer) emptySet() else setOf(PayMethod.Credit),
            subtitles = if (hasCustomer) emptyMap()
            else mapOf(PayMethod.Credit to stringResource(R.string.sale_pay_credit_needs_customer)),
        )
        // Typing only calls setPayAmount; the field takes its value from line.amount again only
        // when this key changes.
        key(line.id, line.seedVersion) {
            MoneyField(
                value = line.amount,
                onValueChange = { vm.setPayAmount(line.id, it) },
                label = stringResource(R.string.sale_pay_amount),
                modifier = Modifier.padding(top = 4.dp),
                enabled = enabled,
            )
        }
    }
}

/** The complete button's text: what the payment still lacks, or "complete" when it is Ok. */
@Composable
private fun payButtonLabel(check: PayCheck): String = when (check) {
    // Each PayCheck case maps to its own text; only Missing formats its amount into the label,
    // while Ok's change is not used here.
    PayCheck.NoMethod -> stringResource(R.string.sale_btn_no_method)
    PayCheck.Incomplete -> stringResource(R.string.sale_btn_incomplete)
    is PayCheck.Missing -> stringResource(R.string.sale_btn_missing, money(check.amount))
    PayCheck.OverTotal -> stringResource(R.string.sale_btn_over_total)
    PayCheck.CreditNeedsCustomer -> stringResource(R.string.sale_btn_credit_needs_customer)
    is PayCheck.Ok -> stringResource(R.string.sale_btn_complete)
}
