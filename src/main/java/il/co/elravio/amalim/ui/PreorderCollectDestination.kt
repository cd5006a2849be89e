/*
 * Renders the pre-order collect screen for a navigation entry, passing the navigation controller
 * and the entry's preorderId argument.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.preorders.PreorderCollectScreen

internal class PreorderCollectDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or key becomes an empty string, so the screen never receives
        // null.
        PreorderCollectScreen(nav, entry.arguments?.getString("preorderId") ?: "")
    }
}
