/*
 * Builds the first screen of a sale from the view model's state flows: product rows, components
 * and branch name are collected as Compose state, so the screen recomposes when any of them emits.
 * The cart snapshot in ui supplies the bottom bar's summary and each row's in-cart quantity.
 * Tapping a row goes to vm.pick, and the bottom button goes to vm.goToCart. The button is disabled
 * while the cart has no lines.
 */
package il.co.elravio.amalim.ui.sale

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.ProductPicker
import il.co.elravio.amalim.ui.components.availableOf
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Stage 1 — pick which products the customer wants.
 * Rows already in the cart show their quantity, plus a warning chip when
 * that quantity exceeds what is available.
 */
@Composable
fun PickStage(vm: SaleViewModel, ui: SaleUi, onBack: () -> Unit) {
    val rows by vm.rows.collectAsState()
    val components by vm.components.collectAsState()
    val branchName by vm.branchName.collectAsState()
    // Maps product id to cart quantity so each row's lookup is cheap. If two lines share a product
    // id, associate keeps the later line's quantity. The map is rebuilt on every recomposition.
    val qtyById = ui.lines.associate { it.productId to it.qty }

    ScreenScaffold(
        title = stringResource(R.string.sale_title),
        subtitle = branchName,
        onBack = onBack,
        bottomBar = {
            BottomActions {
                // The label and the enabled flag below both test ui.lines, so an empty cart always
                // shows the empty-bar text on a disabled button.
                val label = if (ui.lines.isEmpty()) stringResource(R.string.sale_cart_empty_bar)
                else stringResource(R.string.sale_items_summary, ui.itemCount, Money.display(ui.total))
                BigButton(label, vm::goToCart, enabled = ui.lines.isNotEmpty())
            }
        },
    ) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            // With no rows at all, the picker is replaced by an empty-state message.
            if (rows.isEmpty()) {
                EmptyState(
                    title = stringResource(R.string.sale_pick_empty_title),
                    body = stringResource(R.string.sale_pick_empty_body),
                )
            } else {
                ProductPicker(rows, components, vm::pick, Modifier.fillMaxSize()) { r ->
                    val inCart = qtyById[r.product.id]
                    // A null lookup means the product has no cart line, so the row gets no chips.
                    if (inCart != null) {
                        Column(
                            horizontalAlignment = Alignment.End,
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            Chip(stringResource(R.string.sale_in_cart, inCart), AmalimColors.Navy, Color.White)
                            // The comparison is strict, so with 3 available, a quantity of 3 shows
                            // no warning but 4 does.
                            if (inCart > availableOf(r, rows, components)) {
                                Chip(stringResource(R.string.sale_over_stock_short), AmalimColors.WarnBg, AmalimColors.Warn)
                            }
                        }
                    }
                }
            }
        }
    }
}
