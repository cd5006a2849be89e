/*
 * The totals a report shows under its rows, in the screen's bottom bar.
 */
package il.co.elravio.amalim.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.ui.theme.AmalimColors

/** A bottom surface holding a report's total lines (usually [KeyValueRow]s), stacked. */
@Composable
fun TotalsBar(content: @Composable ColumnScope.() -> Unit) {
    Surface(color = AmalimColors.Surface, shadowElevation = 6.dp) {
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 20.dp, vertical = 10.dp),
            content = content,
        )
    }
}
