package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.sales.SaleDetailScreen

/** Composable for the sale detail destination; reads saleId from nav args. */
class SaleDetailDestination(private val nav: NavHostController) {
    /**
     * The screen takes a non-null id, so missing arguments or a missing "saleId" value reach it as
     * an empty string.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        SaleDetailScreen(nav, entry.arguments?.getString("saleId").orEmpty())
}
