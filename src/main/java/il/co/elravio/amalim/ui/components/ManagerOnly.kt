/*
 * Keeps a manager screen to managers: the signed-in session decides whether the screen's own
 * content is drawn or a titled page saying it is for managers only.
 */
package il.co.elravio.amalim.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R

/**
 * Draws [content] when the signed-in user is a manager. Anyone else gets a scaffold with [title],
 * a back arrow that pops [nav], and the manager-only message. Until the session is read, a loading
 * state shows, so a manager never sees the message flash by.
 */
@Composable
fun ManagerOnly(nav: NavHostController, title: String, content: @Composable () -> Unit) {
    when (rememberIsManager()) {
        null -> LoadingState()
        true -> content()
        false -> ScreenScaffold(title = title, onBack = { nav.popBackStack() }) { padding ->
            EmptyState(title, stringResource(R.string.settings_manager_only_body), Modifier.padding(padding))
        }
    }
}
