/*
 * Defines the cart stage's shared composable slot contents: one bold navy text label and three
 * icons for clearing, removing a line and finishing editing. Each reads its content description
 * from string resources when composed.
 */
package il.co.elravio.amalim.ui.sale

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * The RowScope receiver means this can only fill a row-scoped content slot, such as a button's
 * content.
 */
internal val cartAddItemsLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.sale_add_items), color = AmalimColors.Navy, fontWeight = FontWeight.Bold)
}

/**
 * Keeps the Icon's default tint, unlike the other two icons here.
 */
internal val cartClearIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.sale_customer_clear))
}

internal val cartRemoveLineIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Close,
        contentDescription = stringResource(R.string.sale_remove_line),
        tint = AmalimColors.InkSoft,
    )
}

internal val cartDoneEditingIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Check, contentDescription = stringResource(R.string.sale_done_editing), tint = AmalimColors.Navy)
}
