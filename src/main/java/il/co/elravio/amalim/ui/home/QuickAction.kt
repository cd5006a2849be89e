/*
 * Pairs a string resource label with a route string.
 */
package il.co.elravio.amalim.ui.home

import androidx.annotation.StringRes

internal data class QuickAction(
    @StringRes val labelRes: Int,
    val route: String,
)
