/*
 * Wraps the about screen in a class whose invoke operator lets an instance be called like a
 * composable function.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.settings.AboutScreen

/** Composable for the about destination. */
class AboutDestination(private val nav: NavHostController) {
    /**
     * Draws AboutScreen with the controller passed in at construction.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = AboutScreen(nav)
}
