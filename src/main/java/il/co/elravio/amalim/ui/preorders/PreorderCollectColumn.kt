/*
 * Renders a preorder's collection screen as one scrolling column: an optional error banner, a card
 * per line, a totals card, a payments section and a free-text note. Every value is read from the
 * shared PreorderCollectUi state, so the column recomposes whenever the view model publishes a new
 * one. Edits flow back through view model methods such as addPayRow and setNote. Child cards get
 * the same model and state and are built, then invoked in place.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Holds the view model and state so that an instance can be called like a composable through its
 * invoke operator.
 */
class PreorderCollectColumn(
    private val model: PreorderCollectViewModel,
    private val state: State<PreorderCollectUi>,
) {

    @Composable
    operator fun invoke(
        preorder: PreorderDto,
    ) {
        // imePadding keeps lower fields, such as the note, above the on-screen keyboard while the
        // column scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // state.value is a property read, so the null check doesn't smart-cast and the value
            // is unwrapped with !! below.
            if (state.value.errorRes != null) {
                Banner(
                    stringResource(state.value.errorRes!!),
                    ButtonTone.Danger,
                )
            }
            SectionLabel(
                stringResource(R.string.preorder_collect_lines)
            )
            for (line in state.value.lines) {
                // Keyed by product so a line's price field keeps its own text when another line
                // is removed.
                key(line.productId) {
                    Card {
                        LineCard(line, model, state)()
                    }
                }
            }
            Card {
                TotalsCard(state)()
            }
            SectionLabel(
                stringResource(R.string.preorder_collect_payments)
            )
            // The deposit check comes first, so while it is set neither the paid-in-full banner
            // nor any pay rows show, whatever due holds.
            if (state.value.depositExceeds) {
                Banner(
                    stringResource(R.string.preorder_collect_deposit_exceeds),
                    ButtonTone.Danger,
                )
            } else if (state.value.due <= 0L) {
                Banner(
                    stringResource(R.string.preorder_collect_paid_in_full),
                    ButtonTone.Success,
                )
            } else {
                for (row in state.value.payRows) {
                    // Pay rows are keyed by their line id, so each card keeps its own field state
                    // when rows are added or removed.
                    key(row.line.id) {
                        Card {
                            PayRowCard(row, model, state)()
                        }
                    }
                }
                QuietButton(
                    stringResource(R.string.preorder_collect_split),
                    model::addPayRow,
                )
                // The outstanding amount row appears only while remaining is above zero.
                if (state.value.remaining > 0L) {
                    KeyValueRow(
                        stringResource(R.string.preorder_collect_due),
                        Money.display(state.value.remaining),
                        valueColor = AmalimColors.Warn,
                    )
                }
            }
            AmalimTextField(
                state.value.note,
                model::setNote,
                stringResource(R.string.common_note),
                singleLine = false,
            )
        }
    }
}
