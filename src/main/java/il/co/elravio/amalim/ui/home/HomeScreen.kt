/*
 * Renders the home dashboard from one HomeUi state that HomeViewModel exposes as a flow.
 * HomeScreen collects that state and hands slices of it to TodayCard, DailyBody and QuickActions.
 * User input travels back up only as callbacks: the branch picker calls setBranch, the retry
 * button calls refresh, and the banner, tiles and bottom button navigate by route string. The view
 * model is asked to reload each time the screen resumes, so the state can change while the screen
 * stays composed.
 */
package il.co.elravio.amalim.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.DailyReport
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.BranchPicker
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.MoneyText
import il.co.elravio.amalim.ui.components.QuietButton
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.components.payMethodLabelRes
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Home dashboard.
 *
 *  - Branch scope: managers get a BranchPicker; everyone else sees their branch name.
 *  - Today's report, with a "stale" chip when the data is stale or the network is unreachable.
 *  - Failed-sync banner: taps straight to Settings → Outbox.
 *  - Quick actions: a tile grid of routes.
 *  - "New sale": the BigButton in the bottom bar.
 */
@Composable
fun HomeScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // The factory runs only when the ViewModelStoreOwner has no HomeViewModel yet. Later
    // recompositions reuse the stored instance, which keeps the graph captured on first creation.
    val vm: HomeViewModel = viewModel(factory = factoryOf { HomeViewModel(graph) })
    // Each new HomeUi emission recomposes the screen; the delegate reads the latest value.
    val ui by vm.ui.collectAsState()

    // Refresh each time Home resumes.
    LifecycleResumeEffect(Unit) {
        // Runs on every transition to RESUMED, including the first one, so it also fires on
        // returning from the sale or settings screens.
        vm.onResumed()
        // The API requires this block. It is empty, so nothing is stopped or cancelled on pause.
        onPauseOrDispose { }
    }

    // A blank name, whether empty or whitespace only, selects the plain greeting, so the formatted
    // string never gets an empty name slot.
    val greeting =
        if (ui.displayName.isBlank()) stringResource(R.string.home_greeting_plain)
        else stringResource(R.string.home_greeting, ui.displayName)

    ScreenScaffold(
        title = greeting,
        subtitle = if (ui.isManager) null else ui.branchName,
        actions = {
            if (ui.isManager) {
                BranchPicker(
                    branches = ui.branches,
                    selectedId = ui.activeBranchId,
                    onSelect = vm::setBranch,
                    modifier = Modifier.padding(end = 4.dp),
                )
            }
        },
        bottomBar = {
            BottomActions {
                // The "sale" route must match a destination registered in the nav graph, or
                // navigate throws.
                BigButton(stringResource(R.string.home_new_sale), { nav.navigate("sale") })
            }
        },
    ) { pad ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(pad)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Failed sync ops: the banner leads to the outbox.
            if (ui.failedCount > 0) {
                // The 56dp minimum height keeps the banner a comfortable touch target. The
                // onClickLabel lets accessibility services announce the action, not just the
                // banner text.
                Banner(
                    text = stringResource(R.string.home_failed_banner, ui.failedCount),
                    tone = ButtonTone.Danger,
                    modifier =
                        Modifier
                            .heightIn(min = 56.dp)
                            .clickable(
                                onClickLabel = stringResource(R.string.home_failed_banner_cta),
                                role = Role.Button,
                            ) { nav.navigate("settings/outbox") },
                )
            }

            // Retry calls refresh directly rather than onResumed.
            TodayCard(ui = ui, onRetry = vm::refresh)

            SectionLabel(stringResource(R.string.home_quick_actions))
            // Only managers receive the reports tile.
            QuickActions(nav = nav, isManager = ui.isManager)

            // A Spacer with 4dp padding takes 8dp, which adds to the 12dp column gap as trailing
            // room above the bottom bar.
            Spacer(Modifier.padding(4.dp))
        }
    }
}

@Composable
private fun TodayCard(
    ui: HomeUi,
    onRetry: () -> Unit,
) {
    val today = ui.today
    // A network failure is shown only through the stale chip; other failures
    // get an error banner with a retry button.
    val offlineWall = today is Load.Failed && today.messageRes == R.string.error_network
    // The string is resolved here because stringResource is composable and cannot be called inside
    // the semantics lambda.
    val loading = stringResource(R.string.common_loading)
    Card {
        Column {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Dates.today() is read during composition, so the date shown only changes when
                // this card recomposes.
                Text(
                    stringResource(R.string.home_today_card, Dates.full(Dates.today())),
                    style = MaterialTheme.typography.titleMedium,
                    color = AmalimColors.InkSoft,
                )
                // The chip shows for either cause. A Ready report with ui.stale still shows its
                // figures plus the chip, while an offline failure shows the chip over an empty
                // body.
                if (ui.stale || offlineWall) {
                    Chip(text = stringResource(R.string.home_stale), bg = AmalimColors.WarnBg, fg = AmalimColors.Warn)
                }
            }
            Spacer(Modifier.padding(4.dp))

            // When offlineWall is true, the Failed branch draws nothing, leaving only the header
            // and possibly the queued row.
            when (today) {
                is Load.Loading ->
                    Box(
                        Modifier.fillMaxWidth().padding(vertical = 18.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier =
                                Modifier.size(28.dp).semantics { contentDescription = loading },
                            color = AmalimColors.Navy,
                        )
                    }
                is Load.Failed ->
                    // On a network failure the stale chip is enough.
                    if (!offlineWall) {
                        Banner(stringResource(today.messageRes), tone = ButtonTone.Danger)
                        QuietButton(
                            stringResource(R.string.common_retry),
                            onClick = onRetry,
                            modifier = Modifier.padding(top = 10.dp),
                        )
                    }
                is Load.Ready -> DailyBody(today.data)
            }

            // This row is drawn whatever the load state is, so queued totals stay visible even
            // when today's report failed offline.
            if (ui.queuedCount > 0) {
                KeyValueRow(
                    label = stringResource(R.string.home_queued, ui.queuedCount),
                    value = Money.display(ui.queuedTotal),
                    monoValue = true,
                    valueColor = AmalimColors.Warn,
                )
            }
        }
    }
}

@Composable
private fun DailyBody(report: DailyReport) {
    // Revenue is the headline figure at 34sp. The row labels below use body typography.
    MoneyText(report.revenue, sizeSp = 34)
    Text(
        stringResource(R.string.home_revenue),
        style = MaterialTheme.typography.bodyMedium,
        color = AmalimColors.InkSoft,
    )
    Spacer(Modifier.padding(4.dp))
    KeyValueRow(label = stringResource(R.string.home_sales_count), value = report.salesCount.toString(), monoValue = true)
    // A zero count hides the row instead of showing "0" in the danger colour.
    if (report.voidedCount > 0) {
        KeyValueRow(
            label = stringResource(R.string.home_voided_count),
            value = report.voidedCount.toString(),
            valueColor = AmalimColors.Danger,
        )
    }

    // With an empty byMethod and salesCount 0, the "no sales yet" text shows. With an empty
    // byMethod and salesCount 3, neither the section nor the text appears.
    if (report.byMethod.isNotEmpty()) {
        SectionLabel(stringResource(R.string.home_by_method))
        report.byMethod.forEach { mt ->
            KeyValueRow(
                label = stringResource(payMethodLabelRes(mt.method)),
                value = Money.display(mt.amount),
            )
        }
    } else if (report.salesCount == 0) {
        Text(
            stringResource(R.string.home_no_sales_yet),
            style = MaterialTheme.typography.bodyMedium,
            color = AmalimColors.InkFaint,
        )
    }
}

@Composable
private fun QuickActions(
    nav: NavHostController,
    isManager: Boolean,
) {
    // Insertion order is display order, read left to right and row by row. A manager gets 8 tiles,
    // filling 4 rows. Anyone else gets 7, so settings sits alone in the fourth row.
    val tiles =
        buildList {
            add(QuickAction(R.string.home_quick_stock, "stock"))
            add(QuickAction(R.string.home_quick_preorders, "preorders"))
            add(QuickAction(R.string.home_quick_customers, "customers"))
            add(QuickAction(R.string.home_quick_suppliers, "suppliers"))
            add(QuickAction(R.string.home_quick_sales_today, "sales"))
            add(QuickAction(R.string.home_quick_catalog, "catalog"))
            if (isManager) add(QuickAction(R.string.home_quick_reports, "reports"))
            add(QuickAction(R.string.home_quick_settings, "settings"))
        }
    // 2-column tile grid built from plain rows. Alignment.Top + a Spacer in the odd
    // slot so a short last row keeps its tile at half width.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // chunked(2) yields pairs, and a final single-item list when the count is odd.
        tiles.chunked(2).forEach { pair ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                pair.forEach { t ->
                    QuickTile(
                        title = stringResource(t.labelRes),
                        onClick = { nav.navigate(t.route) },
                        modifier = Modifier.weight(1f),
                    )
                }
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun QuickTile(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Surface with onClick supplies the click handling and ripple, and the Button role is set
    // explicitly for accessibility. The 80dp value is only a minimum, so a long label can make one
    // tile taller than its neighbour; with Alignment.Top, the row then aligns the tiles at the
    // top.
    Surface(
        onClick = onClick,
        modifier = modifier.heightIn(min = 80.dp).semantics { role = Role.Button },
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surface,
        contentColor = AmalimColors.Navy,
        border = BorderStroke(1.5.dp, AmalimColors.Line),
    ) {
        // fillMaxSize fills the tile's measured height, so the label stays centred even when the
        // tile grows past 80dp.
        Box(Modifier.fillMaxSize().padding(12.dp), contentAlignment = Alignment.Center) {
            Text(
                title,
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
            )
        }
    }
}
