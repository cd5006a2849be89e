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

class PreorderCollectColumn(
    private val vm: PreorderCollectViewModel,
    private val uiState: State<PreorderCollectUi>,
) {

    @Composable
    operator fun invoke(
        it: PreorderDto,
    ) {
        val model = vm
        val state = uiState
        // The column scrolls and takes IME padding so the multi-line note field at the bottom can
        // still be reached while the keyboard is open.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (collectUi(state).errorRes != null) {
                val errorRes = collectUi(state).errorRes
                Banner(
                    stringResource(errorRes!!),
                    ButtonTone.Danger,
                )
            }
            SectionLabel(
                stringResource(R.string.preorder_collect_lines)
            )
            for (line in collectUi(state).lines) {
                Card {
                    LineCard(line, model, state)()
                }
            }
            Card {
                TotalsCard(state)()
            }
            SectionLabel(
                stringResource(R.string.preorder_collect_payments)
            )
            // Branch order matters: the deposit-exceeds warning takes priority over paid-in-full.
            // Payment rows appear only when neither applies, meaning due is above zero.
            if (collectUi(state).depositExceeds) {
                Banner(
                    stringResource(R.string.preorder_collect_deposit_exceeds),
                    ButtonTone.Danger,
                )
            } else if (collectUi(state).due <= 0L) {
                Banner(
                    stringResource(R.string.preorder_collect_paid_in_full),
                    ButtonTone.Success,
                )
            } else {
                for (row in collectUi(state).payRows) {
                    // Keying by line id keeps each payment row's composition state with its own
                    // line when rows are added, removed or reordered.
                    key(row.line.id) {
                        Card {
                            PayRowCard(row, model, state)()
                        }
                    }
                }
                val splitLabel = stringResource(R.string.preorder_collect_split)
                QuietButton(
                    splitLabel,
                    model::splitPayments,
                )
                // The outstanding amount is shown only while it is positive. Zero or negative
                // remaining hides the row.
                if (collectUi(state).remaining > 0L) {
                    KeyValueRow(
                        stringResource(R.string.preorder_collect_due),
                        Money.display(collectUi(state).remaining),
                        valueColor = AmalimColors.Warn,
                    )
                }
            }
            val note = collectUi(state).note
            AmalimTextField(
                note,
                model::updateNote,
                stringResource(R.string.common_note),
                singleLine = false,
            )
        }
    }
}
