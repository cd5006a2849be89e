/*
 * Keeps a manager screen to managers: the signed-in session decides whether the screen's own
 * content is drawn or a titled page saying it is for managers only.
 */
package il.co.elravio.amalim.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.session.UserSession
import il.co.elravio.amalim.ui.LocalAppGraph

/**
 * Draws [content] when the signed-in user is a manager. Anyone else gets a scaffold with [title],
 * a back arrow that pops [nav], and the manager-only message. Until the session is read, a loading
 * state shows, so a manager never sees the message flash by.
 */
@Composable
fun ManagerOnly(nav: NavHostController, title: String, content: @Composable () -> Unit) {
    val graph = LocalAppGraph.current
    // Undecided is matched by identity, as the root does, to tell "not read yet" from "no session".
    val session by graph.session.session.collectAsState(initial = UserSession.Undecided)
    when {
        session === UserSession.Undecided -> LoadingState()
        session?.isManager == true -> content()
        else -> ScreenScaffold(title = title, onBack = { nav.popBackStack() }) { padding ->
            EmptyState(title, stringResource(R.string.settings_manager_only_body), Modifier.padding(padding))
        }
    }
}
