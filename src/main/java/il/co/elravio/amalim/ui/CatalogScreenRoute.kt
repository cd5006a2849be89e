/*
 * Adapts the navigation host's call shape, an animation scope plus a back-stack entry, to
 * CatalogScreen, which takes only the controller, so both parameters go unused.
 */
package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.catalog.CatalogScreen

/** Route adapter for [CatalogScreen]: supplies NavHostController. */
class CatalogScreenRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(unusedScope: AnimatedContentScope, unusedEntry: NavBackStackEntry) {
        CatalogScreen(nav)
    }
}
