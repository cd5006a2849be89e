package il.co.elravio.amalim.ui.customers

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.db.CustomerEntity
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.theme.AmalimColors

/** One customer in the list: a tappable card with the name and the phone (or a no-phone note). */
@Composable
fun CustomerItem(c: CustomerEntity, onClick: () -> Unit) {
    Card(onClick = onClick) {
        Text(c.name, style = MaterialTheme.typography.titleMedium, color = AmalimColors.Ink)
        Text(
            c.phone?.takeIf { it.isNotBlank() } ?: stringResource(R.string.customers_no_phone),
            style = MaterialTheme.typography.bodyMedium,
            color = AmalimColors.InkSoft,
        )
    }
}
