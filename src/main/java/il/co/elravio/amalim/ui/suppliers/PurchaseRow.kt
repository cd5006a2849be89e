/*
 * Draws one supplier purchase as a card. On the left are the timestamp, the branch with the line
 * count, and for a voided purchase a chip and its reason; the total is on the right. Only when
 * voiding is allowed, an overflow button opens a dropdown whose items come from
 * PurchaseRowMenuContent, which gets the click callback and the row's open flag.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.PurchaseDto
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * One purchase (goods receipt) of a supplier: date, branch, line count and total. A voided
 * purchase shows a chip and its reason. Where [canVoid], a more-actions menu offers the void,
 * which runs [onClick].
 */
@Composable
internal fun PurchaseRow(
    purchase: PurchaseDto,
    branchName: String?,
    canVoid: Boolean,
    onClick: () -> Unit,
) {
    // Status is compared exactly with the string "voided", so any other value, including one cased
    // differently, draws the row as active.
    val voided = purchase.status == "voided"
    Card {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The weight gives the text column whatever width the total and the menu button leave,
            // so long text does not push the amount off the card.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // An unparseable timestamp is shown as sent.
                Text(
                    listOfNotNull(Dates.full(purchase.purchasedAt), Dates.time(purchase.purchasedAt))
                        .joinToString(" ").ifEmpty { purchase.purchasedAt },
                    style = MaterialTheme.typography.titleMedium,
                )
                // listOfNotNull drops a null branch name, so the line shows only the line count,
                // with no leading separator.
                Text(
                    listOfNotNull(branchName, stringResource(R.string.sup_lines_count, purchase.lines.size))
                        .joinToString(" · "),
                    color = AmalimColors.InkSoft,
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (voided) {
                    Chip(stringResource(R.string.sup_voided), AmalimColors.DangerBg, AmalimColors.Danger)
                    // A null, empty or whitespace-only reason is not shown, so a voided row may
                    // show just the chip.
                    purchase.voidReason?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            "${stringResource(R.string.sup_void_reason_prefix)} $it",
                            color = AmalimColors.InkSoft,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            // A null total shows the no-value string rather than zero; a voided purchase still
            // shows its amount, only dimmed.
            Text(
                purchase.total?.let { Money.display(it) } ?: stringResource(R.string.sup_no_value),
                color = if (voided) AmalimColors.InkFaint else AmalimColors.Ink,
                style = MaterialTheme.typography.titleLarge,
            )
            if (canVoid) {
                // The menu's open flag lives with the row; the menu item closes it before voiding.
                val menuOpen = remember { mutableStateOf(false) }
                // The Box wraps the button and the menu together, so the dropdown is placed
                // against the icon button.
                Box {
                    IconButton(onClick = { menuOpen.value = true }) {
                        Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.sup_more_actions))
                    }
                    DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
                        // PurchaseRowMenuContent returns a function that is called here with the
                        // dropdown's column scope as receiver, so its items are laid out inside
                        // the menu.
                        PurchaseRowMenuContent(onClick, menuOpen)(this)
                    }
                }
            }
        }
    }
}
