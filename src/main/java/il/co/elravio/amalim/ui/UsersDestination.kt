/*
 * Holds a navigation controller and shows the users list screen through an invoke operator, so the
 * instance acts like a composable.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.settings.UsersScreen

/** Composable for the users destination. */
class UsersDestination(private val nav: NavHostController) {
    /**
     * UsersScreen receives only the constructor's controller.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = UsersScreen(nav)
}
