/*
 * Renders the sale screen for a navigation entry, passing just the navigation controller; no
 * argument is taken from the back-stack entry.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.sale.SaleScreen

/** Sale screen. */
internal class SaleDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SaleScreen(nav)
    }
}
