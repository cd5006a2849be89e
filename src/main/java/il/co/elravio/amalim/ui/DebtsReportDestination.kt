/*
 * Binds a navigation controller once and draws the debts report screen each time the instance is
 * invoked from composable code.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.reports.DebtsReportScreen

/** Composable for the debts report destination. */
class DebtsReportDestination(private val nav: NavHostController) {
    /**
     * Hands DebtsReportScreen the controller given at construction.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) = DebtsReportScreen(nav)
}
