/*
 * Renders the suppliers screen for a navigation entry, passing only the navigation controller; the
 * entry's arguments are not read.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.suppliers.SuppliersScreen

internal class SuppliersDestination(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SuppliersScreen(nav)
    }
}
