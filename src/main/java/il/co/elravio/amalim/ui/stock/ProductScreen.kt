/*
 * Shows one product's details, its branch stock levels and its stock movement history. A view
 * model created per product id exposes a UI state flow, which the screen collects and turns into a
 * loading view, a not-found view or the detail column. The detail column is built in order: two
 * product cards, then branch levels, then movements loaded through a box that can retry via the
 * model's reload. The private helpers draw the aligned level table and one card per movement, with
 * a label, a timestamp and a colored signed quantity.
 */
package il.co.elravio.amalim.ui.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.data.api.MovementDto
import il.co.elravio.amalim.data.db.ProductEntity
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.LoadingState
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.kindLabelRes
import il.co.elravio.amalim.ui.components.money
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Product details, branch stock levels (managers only, not for sets) and the movement history.
 */
@Composable
fun ProductScreen(nav: NavHostController, productId: String) {
    val app = LocalAppGraph.current
    // The key includes the product id, so each product gets its own model in the store and the
    // factory builds it with that id; with a fixed key, a second product opened from the same
    // owner would reuse the first model.
    val model: ProductViewModel = viewModel(
        key = "product-$productId",
        factory = factoryOf { ProductViewModel(app, productId) },
    )
    val state by model.ui.collectAsState()
    val product = state.product
    // A blank grade becomes null, so the subtitle gets null rather than an empty or whitespace
    // string.
    val grade = state.product?.grade?.takeIf { it.isNotBlank() }
    // The bottom actions are built only once a product exists, so there are none while loading or
    // when the product is not found.
    ScreenScaffold(
        title = product?.name ?: stringResource(R.string.product_title),
        subtitle = grade,
        onBack = { nav.popBackStack() },
        bottomBar = { product?.let { BottomActions { productScreenBottomActions(product, nav) } } },
    ) { pad ->
        when {
            // The loaded flag is checked before the product, so a product that is still null
            // during loading shows the loading state and not the not-found message.
            !state.loaded -> LoadingState(Modifier.padding(pad))
            product == null -> EmptyState(stringResource(R.string.product_not_found), "", Modifier.padding(pad))
            else -> Column(
                Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Card { ProductDetails(product) }

                Card { StockFigures(product, state) }

                // The levels appear only when both checks pass: the viewer is a manager and the
                // product is not a set.
                if (state.isManager) {
                    if (!product.isSet) {
                        SectionLabel(stringResource(R.string.product_levels_title))
                        Card {
                            LevelsHeader()
                            state.levels.forEach { LevelRow(it) }
                            if (state.levels.isEmpty()) {
                                Text(stringResource(R.string.product_levels_empty), style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
                            }
                        }
                    }
                }

                SectionLabel(stringResource(R.string.product_movements_title))
                // The reload function is passed as the retry action, and an empty history says
                // so under the section label.
                LoadBox(
                    state.movements,
                    model::retryMovements,
                    isEmpty = { it.isEmpty() },
                    empty = { EmptyState(stringResource(R.string.product_movements_empty)) },
                ) { movements ->
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) { movements.forEach { MovementCard(it) } }
                }
            }
        }
    }
}

/**
 * The product's actions: adjust its stock here (not for a set, whose stock comes from its
 * components) and edit it in the catalog.
 */
@Composable private fun productScreenBottomActions(product: ProductEntity, nav: NavHostController) {
    if (!product.isSet) {
        BigButton(stringResource(R.string.product_action_adjust), onClick = { nav.navigate(Routes.adjust(product.id)) })
    }
    QuietButton(stringResource(R.string.product_action_edit), onClick = { nav.navigate(Routes.productEdit(product.id)) }, modifier = Modifier.fillMaxWidth())
}

/** What the product is: kind, grade and price; a set's card says where its availability comes from. */
@Composable private fun ProductDetails(product: ProductEntity) {
    KeyValueRow(stringResource(R.string.product_kind), stringResource(kindLabelRes(product.kind)))
    product.grade?.takeIf { it.isNotBlank() }?.let { KeyValueRow(stringResource(R.string.product_grade), it) }
    KeyValueRow(stringResource(R.string.product_price), money(product.price), strong = true)
    if (product.isSet) {
        Text(stringResource(R.string.product_set_hint), style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
    }
}

/** The product's figures in the active branch: its cost (managers only), available and reserved. */
@Composable private fun StockFigures(product: ProductEntity, state: ProductUi) {
    if (state.isManager) {
        product.cost?.let { KeyValueRow(stringResource(R.string.product_cost), money(it)) }
    }
    KeyValueRow(
        stringResource(R.string.product_available), state.available.toString(),
        valueColor = if (state.available < 0) AmalimColors.Danger else AmalimColors.Navy, strong = true,
    )
    KeyValueRow(stringResource(R.string.product_reserved), state.reserved.toString())
}

@Composable private fun LevelsHeader() {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
        // The two 64dp columns match the widths in LevelRow so the header lines up with the rows,
        // and the branch column takes the remaining width through its weight.
        Text(stringResource(R.string.product_levels_branch), Modifier.weight(1f), style = MaterialTheme.typography.labelMedium, color = AmalimColors.InkFaint)
        Text(stringResource(R.string.product_levels_qty), Modifier.width(64.dp), style = MaterialTheme.typography.labelMedium, color = AmalimColors.InkFaint)
        Text(stringResource(R.string.product_levels_reserved), Modifier.width(64.dp), style = MaterialTheme.typography.labelMedium, color = AmalimColors.InkFaint)
    }
}

@Composable private fun LevelRow(level: BranchLevel) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(level.branchName, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Text(
            level.qty.toString(), Modifier.width(64.dp),
            style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold,
            color = if (level.qty < 0) AmalimColors.Danger else AmalimColors.Ink,
        )
        Text(level.reserved.toString(), Modifier.width(64.dp), style = MaterialTheme.typography.bodyLarge, color = AmalimColors.InkSoft)
    }
}

@Composable private fun MovementCard(movement: MovementDto) {
    Card {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The reason is only shown for manual adjustments.
                val reasonRaw = if (movement.type == "adjustment") movement.reason else null
                val typeLabel = stringResource(StockLogic.movementLabelRes(movement.type))
                // For an adjustment with a reason, the label is the type label and the reason
                // label joined by a middle dot; any other movement shows only the type label.
                val label = reasonRaw?.let { "$typeLabel · ${stringResource(StockLogic.reasonLabelRes(it))}" } ?: typeLabel
                Text(label, style = MaterialTheme.typography.titleMedium)
                Text(
                    listOfNotNull(Dates.full(movement.createdAt), Dates.time(movement.createdAt)).joinToString(" "),
                    style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft,
                )
                // A null or whitespace-only note adds no line, and the check lets the note be
                // passed as a non-null String.
                if (!movement.note.isNullOrBlank()) {
                    Text(movement.note, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    StockLogic.signed(movement.qtyDelta),
                    style = MaterialTheme.typography.titleLarge,
                    color = if (movement.qtyDelta < 0) AmalimColors.Danger else AmalimColors.Success,
                )
                // The quantity after the movement is formatted into the movement_after string
                // resource.
                Text(stringResource(R.string.movement_after, movement.qtyAfter), style = MaterialTheme.typography.labelMedium, color = AmalimColors.InkFaint)
            }
        }
    }
}
