/*
 * Binds a navigation controller once and draws the outbox screen each time the instance is invoked
 * from composable code.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.settings.OutboxScreen

/** Composable for the outbox destination. */
class OutboxDestination(private val nav: NavHostController) {
    /**
     * Only the constructor's controller reaches OutboxScreen.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = OutboxScreen(nav)
}
