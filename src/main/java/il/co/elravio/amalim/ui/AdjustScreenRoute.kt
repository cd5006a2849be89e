package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.stock.AdjustScreen

/**
 * Route adapter for [AdjustScreen]: pulls productId out of the nav back-stack
 * entry. Optional query arg — null when Adjust is opened without a preset
 * product.
 */
class AdjustScreenRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(unusedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The "productId" key must match the placeholder name in Routes.ADJUST; a missing
        // arguments bundle also yields null.
        AdjustScreen(nav, entry.arguments?.getString("productId"))
    }
}
