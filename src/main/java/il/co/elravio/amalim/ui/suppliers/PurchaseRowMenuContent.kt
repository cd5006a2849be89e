package il.co.elravio.amalim.ui.suppliers

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R

// Content of a purchase row's dropdown menu: a single item that closes the menu and voids the purchase.
internal class PurchaseRowMenuContent(
    private val onVoid: () -> Unit,
    private val menuOpen: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    /**
     * Called once per open menu with the dropdown's column scope; the scope itself is not used.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.sup_void_purchase)) },
            onClick = {
                menuOpen.value = false
                onVoid()
            }
        )
    }
}
