/*
 * Renders the sales report screen for a navigation entry, passing only the navigation controller,
 * so nothing is taken from the entry's arguments.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.reports.SalesReportScreen

/** Sales report. */
internal class SalesReportDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SalesReportScreen(nav)
    }
}
