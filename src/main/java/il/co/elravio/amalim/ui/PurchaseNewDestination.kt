/*
 * Renders the new-purchase screen for a navigation entry, passing the navigation controller and
 * the entry's supplierId argument.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.suppliers.PurchaseNewScreen

internal class PurchaseNewDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The id is nullable here: a missing arguments bundle or key reaches the screen as null.
        PurchaseNewScreen(nav, entry.arguments?.getString("supplierId"))
    }
}
