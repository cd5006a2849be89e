/*
 * Holds the paying stage's close icon for removing a payment, kept as one shared top-level lambda.
 */
package il.co.elravio.amalim.ui.sale

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * The soft-ink tint matches the cart's remove-line icon.
 */
internal val payRemoveIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Close,
        contentDescription = stringResource(R.string.sale_pay_remove),
        tint = AmalimColors.InkSoft,
    )
}
