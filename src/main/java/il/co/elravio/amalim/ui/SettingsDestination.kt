/*
 * Keeps a navigation controller and renders the settings screen whenever the instance is invoked
 * as a composable function.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.settings.SettingsScreen

/** Composable for the settings destination. */
class SettingsDestination(private val nav: NavHostController) {
    /**
     * Passes the same controller to SettingsScreen on every call.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = SettingsScreen(nav)
}
