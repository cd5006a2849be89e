package il.co.elravio.amalim.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import il.co.elravio.amalim.ui.settings.UserEditScreen

/** Composable for the user edit destination; reads userId from nav args. */
class UserEditDestination(private val nav: NavHostController) {
    /**
     * The user id stays nullable: if the entry has no arguments or no "userId" value, the edit
     * screen receives null.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) =
        UserEditScreen(nav, entry.arguments?.getString("userId"))
}
