/*
 * Renders the pre-order screen for a navigation entry, giving it the navigation controller and the
 * entry's preorderId argument as a string.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.preorders.PreorderScreen

/** Pre-order screen; a missing id is passed as empty. */
internal class PreorderDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both a null arguments bundle and an absent preorderId key fall through to the elvis
        // default.
        PreorderScreen(nav, entry.arguments?.getString("preorderId") ?: "")
    }
}
