/*
 * Provides the selection widgets that other screens embed: a product list with a kind filter, a
 * customer search sheet, a branch dropdown chip and payment-method tiles. Each picker keeps only
 * its own transient UI state, such as the chosen kind, the query text or whether the menu is open,
 * and reports choices through callbacks instead of holding a selection. ProductPicker relies on
 * availableOf to turn stock rows and set components into a sellable count per row. It then draws
 * each row through the private ProductRow card.
 */
package il.co.elravio.amalim.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.core.SetComponent
import il.co.elravio.amalim.core.SetMath
import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.db.CustomerEntity
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.theme.AmalimColors

/** Available sellable units for a row — sets are derived from their components, with a
 *  missing component reading 0. Non-sets read [StockRow.available]. */
fun availableOf(row: StockRow, rows: List<StockRow>, components: List<SetComponentEntity>): Int {
    // Non-set products return their stored count unchanged, so a plain product with 0 available
    // still reads 0 here rather than being blocked.
    if (!row.product.isSet) return row.available
    // Built from the full row list on every call, so a set's components are found even when the
    // picker's kind filter hides them; a component absent from the list resolves to 0 in the
    // lookup below.
    val byId = rows.associateBy { it.product.id }
    // The component rows are mapped to the core SetComponent type, and the lambda feeds SetMath
    // the available count of each component id.
    return SetMath.availableSets(row.product.id, components.map { SetComponent(it.setId, it.componentId, it.qty) }) { byId[it]?.available ?: 0 }
}

/** The product picker — a kind filter (kinds present in the rows, all kinds by default) plus tappable rows. */
@Composable
fun ProductPicker(
    rows: List<StockRow>,
    components: List<SetComponentEntity>,
    onPick: (StockRow) -> Unit,
    modifier: Modifier = Modifier,
    highlight: Boolean = false,
    showSets: Boolean = true,
    itemContent: @Composable ((StockRow) -> Unit)? = null,
) {
    // A null kind means no filter, so every kind is shown; it is remembered per composition and
    // starts as all kinds each time the picker enters the screen.
    var kind by remember { mutableStateOf<String?>(null) }
    // Chips follow PRODUCT_KINDS order and include only kinds that occur in rows, so an empty rows
    // list leaves just the all chip; the set kind is dropped when showSets is false.
    val kinds = PRODUCT_KINDS.filter { it != "set" || showSets }.filter { k -> rows.any { it.product.kind == k } }
    // Two independent conditions: sets are excluded entirely when showSets is false, and otherwise
    // a row passes if no kind is chosen or its kind matches exactly.
    val visible = rows.filter { (showSets || !it.product.isSet) && (kind == null || it.product.kind == kind) }

    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The all chip is the only way back to the unfiltered list besides tapping the active
            // kind chip again.
            FilterChip(selected = kind == null, onClick = { kind = null }, label = { Text("הכל") })
            // Tapping the selected kind clears it to null, so each kind chip toggles between its
            // filter and all kinds.
            kinds.forEach { k ->
                FilterChip(
                    selected = kind == k,
                    onClick = { kind = if (kind == k) null else k },
                    label = { Text(stringResource(kindLabelRes(k))) },
                )
            }
        }
        // Stock counts are recomputed for each visible item as it composes, using the unfiltered
        // rows rather than visible.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Product ids serve as lazy-list keys, so they must be unique within visible or the
            // list throws.
            items(visible, key = { it.product.id }) { row ->
                val avail = availableOf(row, rows, components)
                // Only sets are ever blocked; a set whose components give 0 or fewer sellable
                // units is disabled and gets the explanatory note.
                val blocked = row.product.isSet && avail <= 0
                // The picker never uses badge, accent dot or selected state, and the price line is
                // omitted when the price is 0 or negative.
                ProductRow(
                    name = row.product.name,
                    subtitle = if (row.product.isSet) "הגדרת סט" else row.product.grade,
                    badge = null,
                    quantity = avail.toString(),
                    price = if (row.product.price > 0) money(row.product.price) else null,
                    accentArgb = null,
                    selected = false,
                    enabled = !blocked,
                    blockNote = if (blocked) "חסרים רכיבים לסט — נוהל מוצע" else null,
                    highlight = highlight,
                    onClick = { onPick(row) },
                )
                // Optional extra content appears directly under each row's card, inside the same
                // list item, so it shares the row's key and spacing.
                itemContent?.invoke(row)
            }
        }
    }
}

/** Customer picker sheet — search, matching rows and an optional add button. */
@Composable
fun CustomerPicker(
    onPick: (CustomerEntity) -> Unit,
    onDismiss: () -> Unit,
    onCreateNew: (() -> Unit)? = null,
) {
    // Customer data comes from the app graph supplied through composition locals, not from
    // parameters.
    val graph = LocalAppGraph.current
    var query by remember { mutableStateOf("") }
    // The list starts empty and then shows whatever the repository search flow emits for the
    // current query.
    val customers by graph.customers.search(query).collectAsState(initial = emptyList())
    // Keyed on the query, so each edit cancels the previous refresh and starts a new one for the
    // latest text.
    LaunchedEffect(query) { graph.customers.refresh(query) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(16.dp).heightIn(min = 320.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SearchField(value = query, onChange = { query = it }, placeholder = stringResource(R.string.common_search))
            // The add button appears only when a creation callback is supplied and sits above the
            // results.
            onCreateNew?.let { QuietButton(stringResource(R.string.common_add), it) }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Customer ids key the rows, so duplicate ids in the search results would make the
                // list throw.
                items(customers, key = { it.id }) { c ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics { role = Role.Button; contentDescription = c.name }
                            .clickable { onPick(c) }
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(c.name, style = MaterialTheme.typography.titleSmall, color = AmalimColors.Ink)
                            // A phone line is drawn only when the phone is present and not blank.
                            c.phone?.takeIf { it.isNotBlank() }?.let {
                                Text(it, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Branch picker chip with a dropdown of the branches. */
@Composable
fun BranchPicker(
    branches: List<BranchEntity>,
    selectedId: String?,
    onSelect: (String?) -> Unit,
    modifier: Modifier = Modifier,
    allowAll: Boolean = false,
) {
    var open by remember { mutableStateOf(false) }
    // An id that matches no branch falls back to the generic branch label, and a null id means all
    // branches.
    val name = if (selectedId != null) {
        branches.firstOrNull { it.id == selectedId }?.name ?: stringResource(R.string.common_branch)
    } else {
        stringResource(R.string.common_all_branches)
    }
    Column(modifier) {
        // The chip is always shown as selected because it displays the current choice rather than
        // toggling a filter.
        FilterChip(
            selected = true,
            onClick = { open = true },
            label = { Text(name) },
        )
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Only with allowAll can the user pick null, which the label logic above shows as all
            // branches.
            if (allowAll) {
                DropdownMenuItem(
                    text = { Text("כל הסניפים", color = AmalimColors.Ink) },
                    onClick = { onSelect(null); open = false },
                )
            }
            // Every item reports its branch id and closes the menu, so the menu never stays open
            // after a pick.
            branches.forEach { b ->
                DropdownMenuItem(
                    text = { Text(b.name) },
                    onClick = { onSelect(b.id); open = false },
                )
            }
        }
    }
}

/** Payment-method choice tiles — one per method, with label and optional subtitle. */
@Composable
fun PaymentMethodTiles(
    method: PayMethod?,
    onSelect: (PayMethod) -> Unit,
    modifier: Modifier = Modifier,
    disabled: Set<PayMethod> = emptySet(),
    subtitles: Map<PayMethod, String> = emptyMap(),
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // One tile per PayMethod entry in declaration order; a null method leaves every tile
        // unselected, and disabled methods still appear but cannot be chosen.
        PayMethod.entries.forEach { m ->
            ChoiceTile(
                stringResource(payMethodLabelRes(m)),
                onClick = { onSelect(m) },
                selected = method == m,
                subtitle = subtitles[m],
                enabled = m !in disabled,
            )
        }
    }
}

/**
 * One product in the picker: name and subtitle, the available quantity and price at the end. A
 * disabled row explains itself in [blockNote]; [highlight] marks rows of an urgent pick.
 */
@Composable
private fun ProductRow(
    name: String,
    subtitle: String?,
    badge: String?,
    quantity: String,
    price: String?,
    accentArgb: Int?,
    selected: Boolean,
    enabled: Boolean,
    blockNote: String?,
    highlight: Boolean,
    onClick: () -> Unit,
) {
    // A 2dp navy border marks a row that is either selected or part of a highlighted pick, and a
    // disabled row passes null as its click handler.
    Card(
        modifier = Modifier
            .semantics { role = Role.Button; contentDescription = name }
            .then(if (selected || highlight) Modifier.border(2.dp, AmalimColors.Navy, RoundedCornerShape(14.dp)) else Modifier),
        onClick = if (enabled) onClick else null,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The colored dot is drawn only when an accent color is given, so rows without one
            // start directly with the text column.
            if (accentArgb != null) {
                Box(Modifier.size(12.dp).background(Color(accentArgb), RoundedCornerShape(50)))
            }
            Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                // Disabled rows dim the name to the faint ink color, matching the warning note
                // shown below them.
                Text(name, style = MaterialTheme.typography.titleMedium, color = if (enabled) AmalimColors.Ink else AmalimColors.InkFaint)
                if (!subtitle.isNullOrBlank()) Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
                if (badge != null) Chip(badge)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Quantity and optional price sit at the trailing edge, aligned to the end of
                // their column.
                Text(quantity, style = MaterialTheme.typography.titleMedium, color = AmalimColors.Navy)
                if (price != null) Text(price, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
            }
        }
        // The block note spans the card under the row, so it is never squeezed beside the quantity
        // column.
        if (blockNote != null) Text(blockNote, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.Warn)
    }
}
