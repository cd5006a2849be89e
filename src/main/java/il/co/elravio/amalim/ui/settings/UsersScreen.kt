/*
 * Shows the manager-only list of users grouped by branch, with a button to add a new user.
 * UsersScreen wraps everything in ManagerOnly, so UsersContent is built only behind that gate.
 * UsersContent builds a UsersViewModel from the app graph, starts a load on entry and reads the UI
 * state from the view model. LoadBox picks between loading, error-with-retry, empty and loaded
 * views. When loaded, each branch group becomes a header followed by its user rows. Tapping a row
 * opens the edit route with that user's id, while the bottom button opens it with no id.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.UserAdminDto
import il.co.elravio.amalim.ui.Routes
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.components.EmptyState
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ManagerOnly
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.SectionLabel
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.theme.AmalimColors

/** The manager-only user list, behind [ManagerOnly]. Branch section headers; tap a row
 *  to edit; an inactive user is dimmed and tagged with an inactive chip. */
@Composable
fun UsersScreen(nav: NavHostController) {
    ManagerOnly(nav, title = stringResource(R.string.users_title)) { UsersContent(nav) }
}

/**
 * Renders the gated content. A refresh error is shown as a banner above the list, separate from
 * the load state that LoadBox handles.
 */
@Composable
private fun UsersContent(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // viewModel() keeps one instance per owner, so the factory and the graph it captures are used
    // only when that instance is first created.
    val vm: UsersViewModel = viewModel(factory = factoryOf { UsersViewModel(graph) })
    val ui by vm.ui.collectAsState()
    LaunchedEffect(Unit) { vm.load() }   // load once on entry

    ScreenScaffold(
        stringResource(R.string.users_title), onBack = { nav.popBackStack() },
        bottomBar = { BottomActions { BigButton(stringResource(R.string.users_new), onClick = { nav.navigate(Routes.userEdit()) }) } },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // refreshErrorRes holds a string resource id, not text; null hides the banner. It is
            // drawn outside LoadBox, so it can appear whatever state the load is in.
            ui.refreshErrorRes?.let { Banner(stringResource(it), ButtonTone.Danger, Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) }
            // The loaded value is the list of branch groups. An empty list shows NoUsers rather
            // than an empty LazyColumn, and Retry calls load again.
            LoadBox(load = ui.load, onRetry = vm::load, isEmpty = { it.isEmpty() }, empty = { NoUsers() }) { groups ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Each group adds one header item keyed "h:" plus the branch id, then one item
                    // per user keyed by user id. The prefix keeps header keys apart from user
                    // keys. A branch id or user id repeated across groups would give duplicate
                    // keys, which LazyColumn rejects at runtime.
                    groups.forEach { g ->
                        item(key = "h:${g.branchId}") { SectionLabel(g.branchName ?: stringResource(R.string.users_unknown_branch)) }
                        items(g.users, key = { it.id }) { u -> UserRow(u) { nav.navigate(Routes.userEdit(u.id)) } }
                    }
                }
            }
        }
    }
}

@Composable
private fun UserRow(u: UserAdminDto, onClick: () -> Unit) {
    // Alpha applies to the whole card, so for an inactive user the names and chips are all drawn
    // at half opacity.
    Card(onClick = onClick, modifier = Modifier.alpha(if (u.isActive) 1f else 0.5f)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(Modifier.weight(1f)) {
                Text(u.displayName, style = MaterialTheme.typography.titleLarge, color = AmalimColors.Ink)
                Text(u.username, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
            }
            // The inactive chip comes first, then exactly one role chip. Managers get the navy
            // chip and everyone else gets the worker chip.
            if (!u.isActive) Chip(stringResource(R.string.users_inactive))
            if (u.isManager) Chip(stringResource(R.string.role_manager), bg = AmalimColors.Navy, fg = Color.White)
            else Chip(stringResource(R.string.role_worker))
        }
    }
}

/** The list's empty state: no users yet, with a hint to add the first one. */
@Composable
private fun NoUsers() {
    EmptyState(stringResource(R.string.users_empty_title), stringResource(R.string.users_empty_body))
}
