/*
 * Gives routes that have no real screen a titled, empty scaffold, so navigating to them works and
 * back pops the `NavHostController` stack.
 */
package il.co.elravio.amalim.ui.components

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * Placeholder for a destination screen not built yet — shows its title in a [ScreenScaffold]
 * whose back action pops the back stack.
 */
@Composable
fun StubScreen(nav: NavHostController, title: String) {
    ScreenScaffold(title = title, onBack = { nav.popBackStack() }) { }
}
