/*
 * Holds a navigation controller and renders the profit report screen whenever the instance is
 * called as a composable function.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.reports.ProfitReportScreen

/** Composable for the profit report destination. */
class ProfitReportDestination(private val nav: NavHostController) {
    /**
     * ProfitReportScreen gets only the controller given at construction.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = ProfitReportScreen(nav)
}
