/*
 * Manager-only content: the role comes from the stored session, so a screen can hide what only a
 * manager may see and show the forbidden message to everyone else.
 */
package il.co.elravio.amalim.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import kotlinx.coroutines.flow.map

/**
 * Whether the signed-in user is a manager: null until the session has been read, false when no
 * one is signed in.
 */
@Composable
fun rememberIsManager(): Boolean? {
    val graph = LocalAppGraph.current
    val flow = remember(graph) { graph.session.session.map { it?.isManager == true } }
    val isManager by flow.collectAsState(initial = null)
    return isManager
}

/**
 * Draws [content] only for a manager; anyone else sees the reports' forbidden message, and a
 * loader stands in while the role is not known yet.
 */
@Composable
fun ManagerGate(content: @Composable () -> Unit) {
    when (rememberIsManager()) {
        true -> content()
        null -> LoadingState()
        false -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyState(stringResource(R.string.reports_forbidden_body))
        }
    }
}
