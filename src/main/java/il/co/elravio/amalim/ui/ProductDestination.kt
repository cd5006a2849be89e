/*
 * Turns a back-stack entry into the product screen, pulling the product id out of the entry's
 * argument bundle.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.stock.ProductScreen

/** Composable for the product destination; reads productId from nav args. */
class ProductDestination(private val nav: NavHostController) {
    /**
     * A missing bundle or an absent productId key becomes an empty string, so ProductScreen never
     * receives null.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        ProductScreen(nav, entry.arguments?.getString("productId").orEmpty())
}
