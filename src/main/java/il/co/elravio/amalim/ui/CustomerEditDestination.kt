/*
 * Renders the customer edit screen for a navigation entry, handing it the navigation controller
 * and the entry's customerId argument.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.customers.CustomerEditScreen

/** Customer edit screen; the id may be absent. */
internal class CustomerEditDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // No default is applied, so a missing arguments bundle or key reaches the screen as null.
        CustomerEditScreen(nav, entry.arguments?.getString("customerId"))
    }
}
