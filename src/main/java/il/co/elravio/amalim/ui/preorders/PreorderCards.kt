package il.co.elravio.amalim.ui.preorders

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.data.db.CustomerEntity
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * The customer card of the pre-order screen: name, phone, and the pickup date. A missing phone or
 * date shows its placeholder text instead.
 */
@Composable
internal fun PreorderCustomerCard(po: PreorderDto) {
    Text(
        po.customer?.name ?: stringResource(R.string.preorders_customer_unknown),
        style = MaterialTheme.typography.titleMedium,
        color = AmalimColors.Ink,
    )
    Text(
        po.customer?.phone?.takeIf { it.isNotBlank() } ?: stringResource(R.string.customers_no_phone),
        style = MaterialTheme.typography.bodyMedium,
        color = AmalimColors.InkSoft,
    )
    KeyValueRow(
        stringResource(R.string.preorder_pickup),
        PickupDate.label(po.pickupDate) ?: stringResource(R.string.preorders_row_no_date),
    )
}

/**
 * The lines card of the pre-order screen: one row a line (name, quantity × unit price, line total)
 * and the pre-order's total. A product missing from [names] shows its id.
 */
@Composable
internal fun PreorderLinesCard(po: PreorderDto, names: Map<String, String>) {
    po.lines.forEach { line ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    names[line.productId] ?: line.productId,
                    style = MaterialTheme.typography.titleSmall,
                    color = AmalimColors.Ink,
                )
                Text(
                    stringResource(R.string.preorder_line_qty_price, line.qty, Money.display(line.unitPrice)),
                    style = MaterialTheme.typography.bodyMedium,
                    color = AmalimColors.InkSoft,
                )
            }
            Text(
                Money.display(line.qty * line.unitPrice),
                style = MaterialTheme.typography.titleSmall,
                color = AmalimColors.Ink,
            )
        }
    }
    KeyValueRow(stringResource(R.string.preorder_total), Money.display(po.total), strong = true)
}

/**
 * The chosen customer in the edit form: name and phone, with the change hint while the pre-order
 * can still be edited (the card around it is then tappable).
 */
@Composable
internal fun CustomerCardContent(customer: CustomerEntity, ui: State<PreorderEditUi>) {
    Text(customer.name, style = MaterialTheme.typography.titleMedium, color = AmalimColors.Ink)
    Text(
        customer.phone?.takeIf { it.isNotBlank() } ?: stringResource(R.string.customers_no_phone),
        style = MaterialTheme.typography.bodyMedium,
        color = AmalimColors.InkSoft,
    )
    if (ui.value.editable) {
        Text(
            stringResource(R.string.preorder_edit_customer_change),
            style = MaterialTheme.typography.labelMedium,
            color = AmalimColors.Navy,
        )
    }
}
