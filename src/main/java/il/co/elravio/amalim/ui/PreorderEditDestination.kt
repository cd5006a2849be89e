/*
 * Renders the pre-order edit screen for a navigation entry, passing the navigation controller and
 * the entry's preorderId argument unchanged.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.preorders.PreorderEditScreen

/** Pre-order edit screen; the id may be absent. */
internal class PreorderEditDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Null reaches the screen here, unlike PreorderDestination, which substitutes an empty
        // string for the same key.
        PreorderEditScreen(nav, entry.arguments?.getString("preorderId"))
    }
}
