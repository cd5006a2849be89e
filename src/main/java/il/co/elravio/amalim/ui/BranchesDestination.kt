/*
 * Holds a navigation controller and shows the branches screen through an invoke operator, so the
 * instance is called like a composable.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.settings.BranchesScreen

/** Composable for the branches destination. */
class BranchesDestination(private val nav: NavHostController) {
    /**
     * Passes the same controller to BranchesScreen on every call.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = BranchesScreen(nav)
}
