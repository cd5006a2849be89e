/*
 * Adapts the navigation host's call shape, an animation scope plus a back-stack entry, to
 * TransferScreen, which needs only the controller and reads no route arguments.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.stock.TransferScreen

/** Route adapter for [TransferScreen]: supplies NavHostController. */
class TransferScreenRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(unusedScope: AnimatedContentScope, unusedEntry: NavBackStackEntry) {
        TransferScreen(nav)
    }
}
