/*
 * Binds a navigation controller once and shows the sales screen each time the instance is invoked
 * from composable code.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.sales.SalesScreen

/** Composable for the sales destination. */
class SalesDestination(private val nav: NavHostController) {
    /**
     * A block body makes invoke return Unit itself rather than whatever SalesScreen returns.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SalesScreen(nav)
    }
}
