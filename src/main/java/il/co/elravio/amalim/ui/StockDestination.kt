/*
 * Wraps the stock screen in a class whose invoke operator lets an instance be called like a
 * composable function.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.stock.StockScreen

/** Composable for the stock destination. */
class StockDestination(private val nav: NavHostController) {
    /**
     * Draws StockScreen with the controller given at construction.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = StockScreen(nav)
}
