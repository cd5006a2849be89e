/*
 * Renders the scrollable form for creating or editing a preorder from a PreorderEditUi snapshot
 * and sends each edit back to the PreorderEditViewModel. Every field reads ui.value, so the form
 * holds no input state of its own beyond the scroll position. The only local writes set
 * showCustomers or showProducts to true, which the caller uses to open its pickers. Input
 * callbacks are built once per vm with remember(vm), so recompositions reuse them. Deposit
 * controls appear only when creating, and their messages repeat the checks behind the amount
 * field's error flag.
 */
package il.co.elravio.amalim.ui.preorders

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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.MoneyField
import il.co.elravio.amalim.ui.components.PaymentMethodTiles
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.theme.AmalimColors

@Composable
internal fun PreorderEditColumnContent(
    vm: PreorderEditViewModel,
    ui: State<PreorderEditUi>,
    showCustomers: MutableState<Boolean>,
    showProducts: MutableState<Boolean>,
) {
    // The whole column scrolls, with imePadding, so fields near the bottom, such as the deposit
    // inputs, stay reachable while the keyboard is open.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The editable flag also disables the customer and line buttons and both text fields, so
        // this banner explains why they are inactive.
        if (!ui.value.editable) {
            Banner(
                text = stringResource(R.string.preorder_edit_not_open),
                tone = ButtonTone.Danger,
            )
        }
        // errorRes is a string resource id and can show together with the not-open banner, so both
        // may stack.
        ui.value.errorRes?.let {
            Banner(
                text = stringResource(it),
                tone = ButtonTone.Danger,
            )
        }
        SectionLabel(stringResource(R.string.preorder_edit_customer))
        val customer = ui.value.customer
        // With no customer chosen, the pick button and a required hint show instead of the card.
        // Tapping the button only raises showCustomers.
        if (customer == null) {
            QuietButton(
                text = stringResource(R.string.preorder_edit_customer_pick),
                onClick = { showCustomers.value = true },
                enabled = ui.value.editable,
            )
            Text(
                text = stringResource(R.string.preorder_edit_customer_required),
                color = AmalimColors.InkFaint,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            Card(
                onClick = if (ui.value.editable) {
                    { showCustomers.value = true }
                } else {
                    // When the form is not editable, the card gets null instead of a handler, so
                    // it can no longer reopen the customer picker.
                    null
                },
            ) {
                CustomerCardContent(customer, ui)
            }
        }
        SectionLabel(stringResource(R.string.preorder_edit_lines))
        for (line in ui.value.lines) {
            // Keyed by product so a line's price field keeps its own text when another line is
            // removed.
            key(line.productId) {
                Card {
                    PreorderEditLineContent(line, vm, ui)
                }
            }
        }
        // The required hint shows only with zero lines, and the add button below stays in both
        // cases.
        if (ui.value.lines.isEmpty()) {
            Text(
                text = stringResource(R.string.preorder_edit_lines_required),
                color = AmalimColors.InkFaint,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        QuietButton(
            text = stringResource(R.string.preorder_edit_add_line),
            onClick = { showProducts.value = true },
            enabled = ui.value.editable,
        )
        // The same total is the upper bound for the deposit amount checked further down.
        KeyValueRow(
            label = stringResource(R.string.preorder_edit_total),
            value = Money.display(ui.value.total),
            strong = true,
            valueColor = AmalimColors.Navy,
        )
        // pickupValid drives both the error outline and the choice between the hint and the
        // invalid message, so the two never disagree.
        AmalimTextField(
            value = ui.value.pickupText,
            onValueChange = remember(vm) { PreorderEditPickupTextRef(vm) },
            label = stringResource(R.string.preorder_edit_pickup),
            keyboardType = KeyboardType.Decimal,
            isError = !ui.value.pickupValid,
            supportingText = stringResource(
                if (ui.value.pickupValid) {
                    R.string.preorder_edit_pickup_hint
                } else {
                    R.string.preorder_edit_pickup_invalid
                },
            ),
            enabled = ui.value.editable,
        )
        AmalimTextField(
            value = ui.value.note,
            onValueChange = remember(vm) { PreorderEditNoteRef(vm) },
            label = stringResource(R.string.common_note),
            singleLine = false,
            enabled = ui.value.editable,
        )
        // When isEdit is true, the whole deposit section is left out.
        if (!ui.value.isEdit) {
            SectionLabel(stringResource(R.string.preorder_edit_deposit))
            MoneyField(
                value = ui.value.depositAmount,
                onValueChange = remember(vm) { PreorderEditDepositAmountRef(vm) },
                label = stringResource(R.string.preorder_edit_deposit_amount),
                // A started deposit needs a positive amount that does not exceed the total
                isError = when {
                    // A null amount counts as 0. With a started deposit and a total of 400, no
                    // amount or 0 is an error, 500 is an error, and 300 passes.
                    !ui.value.depositStarted -> false
                    (ui.value.depositAmount ?: 0L) <= 0L -> true
                    else -> ui.value.depositAmount!! > ui.value.total
                },
            )
            // The else-if shows at most one message. An excess amount gets the Danger colour,
            // while a missing or non-positive amount gets the Warn colour.
            if (ui.value.depositStarted &&
                (ui.value.depositAmount ?: 0L) > ui.value.total
            ) {
                Text(
                    text = stringResource(R.string.preorder_edit_deposit_exceeds),
                    color = AmalimColors.Danger,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else if (ui.value.depositStarted &&
                (ui.value.depositAmount ?: 0L) <= 0L
            ) {
                Text(
                    text = stringResource(R.string.preorder_edit_deposit_amount_required),
                    color = AmalimColors.Warn,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            PaymentMethodTiles(
                method = ui.value.depositMethod,
                onSelect = remember(vm) { PreorderEditDepositMethodRef(vm) },
            )
            // Once a deposit is started, it also needs a payment method. The warning stays until
            // PaymentMethodTiles reports a selection.
            if (ui.value.depositStarted && ui.value.depositMethod == null) {
                Text(
                    text = stringResource(R.string.preorder_edit_deposit_method_required),
                    color = AmalimColors.Warn,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
