/*
 * Lays out one day's list in a single lazy column: outbox entries still waiting to be sent come
 * first, then the sales. Each sale row gets a user name from the shared map, and tapping the row
 * opens that sale's detail screen.
 */
package il.co.elravio.amalim.ui.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import il.co.elravio.amalim.data.api.SaleDto
import il.co.elravio.amalim.data.db.OutboxEntity
import il.co.elravio.amalim.ui.Routes

@Composable
internal fun SalesContent(
    sales: List<SaleDto>,
    queuedForDay: List<OutboxEntity>,
    names: State<Map<String, String>>,
    nav: NavHostController,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // All items in one lazy column must have distinct keys, so the "q-" prefix keeps
        // queued-entry keys apart from raw sale ids.
        items(queuedForDay.size, key = { "q-${queuedForDay[it].id}" }) { i ->
            QueuedRow(queuedForDay[i])
        }
        items(sales.size, key = { sales[it].id }) { i ->
            val sale = sales[i]
            // This is null when the map has no entry for the user id. Reading the State here
            // recomposes the row when the map changes.
            val who = names.value[sale.userId]
            // Tapping a row navigates with launchSingleTop, so a repeated tap does not stack a
            // second copy of the same detail screen on top.
            SaleRow(
                sale = sale,
                detail = who,
                onClick = {
                    nav.navigate(Routes.saleDetail(sale.id)) { launchSingleTop = true }
                },
            )
        }
    }
}
