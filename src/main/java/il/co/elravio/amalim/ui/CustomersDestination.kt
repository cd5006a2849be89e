/*
 * Renders the customers screen for a navigation entry when the instance is called as a function;
 * only the navigation controller is passed, and the entry's arguments are not read.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.customers.CustomersScreen

/** Customers screen. */
internal class CustomersDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CustomersScreen(nav)
    }
}
