/*
 * Lays out the settings screen as one scrolling column, built from State holders passed into the
 * class rather than collected here. Each State is read inside composition, so the screen redraws
 * when the session, branch list, outbox counts, refresh status or last-refresh time change. Most
 * rows call nav.navigate with a fixed route string. The refresh row calls vm.refresh instead, and
 * its subtitle, enabled flag, trailing indicator and result banners all come from the same
 * SettingsUi value.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.session.UserSession
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.Body
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.CardTitle
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.SettingsRow
import il.co.elravio.amalim.ui.components.Spinner

/**
 * Emits into the caller's Card scope; branchName arrives already resolved, so it may be the raw
 * branch id rather than a display name.
 */
@Composable
private fun sessionCardBody(session: UserSession, branchName: String) {
    CardTitle(stringResource(R.string.settings_workspace))
    Body(stringResource(R.string.settings_branch_value, branchName))
    Body(stringResource(R.string.settings_signed_as, session.displayName))
}

@Composable
private fun refreshBody(uiState: State<SettingsUi>) {
    // Uses the same refreshing flag that disables the refresh row, so the spinner shows exactly
    // while the row cannot be clicked.
    if (uiState.value.refreshing) Spinner() else Text("›")
}

/**
 * Builds the outbox row's trailing text from the pending and failed counts, or shows a chevron
 * when there is nothing to report.
 */
@Composable
private fun outboxBadge(
    pendingState: State<Int>,
    failedState: State<Int>,
) {
    val pendingCount = pendingState.value
    val failedCount = failedState.value
    // Counts of zero or below drop out through takeIf: pending 3 and failed 0 gives only the
    // pending text, while pending 2 and failed 1 gives both, joined with a middle dot.
    val parts =
        listOfNotNull(
            pendingCount.takeIf { it > 0 }?.let { stringResource(R.string.outbox_pending_count, it) },
            failedCount.takeIf { it > 0 }?.let { stringResource(R.string.outbox_failed_count, it) },
        )
    if (parts.isNotEmpty()) {
        Text(parts.joinToString(" · "))
    } else {
        Text("›")
    }
}

/**
 * Scaffold content of the settings screen: optional identity card, a manager-only block
 * (Branches / Users), then the Settings group. Each row pushes its own screen route.
 */
class SettingsScreenContent(
    private val nav: NavHostController,
    private val vm: SettingsViewModel,
    private val sessionState: State<UserSession?>,
    private val branchesState: State<List<BranchEntity>>,
    private val pendingState: State<Int>,
    private val failedState: State<Int>,
    private val uiState: State<SettingsUi>,
    private val lastRefreshState: State<Long?>,
) {
    /**
     * The invoke operator lets the caller use an instance like a composable function that takes
     * the scaffold's padding.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The scaffold padding comes before verticalScroll, so it insets the scroll viewport; the
        // 20/8 dp padding comes after it and scrolls with the content.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // With no session, the identity card is skipped entirely.
            sessionState.value?.let { session ->
                val branchName = branchesState.value.firstOrNull { it.id == session.homeBranchId }?.name
                Card {
                    // Falls back to the raw branch id when the branch is not in the local list.
                    sessionCardBody(session, branchName ?: session.homeBranchId)
                }
            }

            // Comparing to true treats a null session as a non-manager, hiding the Branches and
            // Users rows.
            if (sessionState.value?.isManager == true) {
                SectionLabel(stringResource(R.string.role_manager))
                // remember(nav) keeps the same click lambda across recompositions while nav stays
                // the same instance.
                SettingsRow(
                    stringResource(R.string.settings_row_branches),
                    onClick = remember(nav) { { nav.navigate("settings/branches") } },
                )
                SettingsRow(
                    stringResource(R.string.settings_row_users),
                    onClick = remember(nav) { { nav.navigate("settings/users") } },
                )
            }

            SectionLabel(stringResource(R.string.settings_title))
            SettingsRow(
                stringResource(R.string.settings_row_change_pin),
                onClick = remember(nav) { { nav.navigate("settings/pin") } },
            )
            SettingsRow(
                stringResource(R.string.settings_row_outbox),
                onClick = remember(nav) { { nav.navigate("settings/outbox") } },
                trailing = { outboxBadge(pendingState, failedState) },
            )

            val refreshTitle = stringResource(R.string.settings_row_refresh)
            // The subtitle has three cases: the running text while refreshing, otherwise the last
            // refresh time formatted by dateTimeLabel, or the never-refreshed text when no
            // timestamp exists.
            val refreshSubtitle =
                if (uiState.value.refreshing) {
                    stringResource(R.string.settings_refresh_running)
                } else {
                    lastRefreshState.value?.let { at ->
                        stringResource(R.string.settings_refresh_last, dateTimeLabel(at))
                    } ?: stringResource(R.string.settings_refresh_never)
                }
            // The row's onClick is a method reference to vm.refresh, remembered per vm instance.
            SettingsRow(
                title = refreshTitle,
                onClick = remember(vm) { vm::refresh },
                subtitle = refreshSubtitle,
                enabled = !uiState.value.refreshing,
                trailing = { refreshBody(uiState) },
            )
            // The banner text comes from a string resource id carried in the UI state, and shows
            // only while that id is non-null.
            uiState.value.refreshErrorRes?.let { res ->
                Banner(stringResource(res), tone = ButtonTone.Danger)
            }
            // This check is independent of the error banner above, so both banners show if the
            // state sets both.
            if (uiState.value.refreshDone) {
                Banner(stringResource(R.string.settings_refresh_done), tone = ButtonTone.Success)
            }

            SettingsRow(
                stringResource(R.string.settings_row_about),
                onClick = remember(nav) { { nav.navigate("settings/about") } },
            )
        }
    }
}
