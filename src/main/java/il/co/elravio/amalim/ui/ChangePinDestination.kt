/*
 * Keeps a navigation controller and renders the change PIN screen whenever the instance is invoked
 * as a composable function.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.settings.ChangePinScreen

/** Composable for the change PIN destination. */
class ChangePinDestination(private val nav: NavHostController) {
    /**
     * Receives the animation scope and back-stack entry, and forwards only the held controller.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = ChangePinScreen(nav)
}
