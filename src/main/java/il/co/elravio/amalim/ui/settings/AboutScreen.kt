/*
 * Renders a scrolling, read-only info page. It reads the app graph from the composition local and
 * collects three flows as state: the session, the branch list and the last catalog refresh time.
 * It then lays out a title, a badge card, a session details card and a footer. Each flow starts
 * from an initial value, so the page draws at once and recomposes as real values arrive. The up
 * action pops the navigation back stack.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.KeyValueRow
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.theme.AmalimColors

/** App info — app name, signed-in user, role, home branch, and last catalog refresh. */
@Composable
fun AboutScreen(nav: NavHostController) {
    val graph = LocalAppGraph.current
    // The null start value keeps the details card hidden until the session flow emits a non-null
    // session, and for as long as it stays null.
    val session by graph.session.session.collectAsState(initial = null)
    // Starting empty means the branch row shows the raw home branch id until the list arrives.
    val branches by graph.catalog.branches().collectAsState(initial = emptyList())
    // A null value means no refresh time is known, and the refresh row shows the "never" string
    // instead.
    val lastRefresh by graph.catalog.lastRefreshAt.collectAsState(initial = null)

    // padding(inner) is applied before verticalScroll so the scroll area stays clear of the
    // scaffold bars, while the later padding insets the content inside the scrolled area.
    ScreenScaffold(
        title = stringResource(R.string.about_title),
        onBack = { nav.popBackStack() },
    ) { inner ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(R.string.app_name),
                fontSize = 40.sp,
                fontWeight = FontWeight.Black,
                color = AmalimColors.Navy,
            )
            Card {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Rounded tile badge standing in for the brand art.
                    Box(
                        Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(18.dp))
                            .background(AmalimColors.Navy),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("א", fontSize = 30.sp, fontWeight = FontWeight.Black, color = AmalimColors.Surface)
                    }
                    Column {
                        Text(stringResource(R.string.app_name), fontSize = 24.sp, fontWeight = FontWeight.Black, color = AmalimColors.Ink)
                        Text(
                            "App art — placeholder",
                            fontSize = 12.sp,
                            color = AmalimColors.InkFaint,
                        )
                    }
                }
            }
            // The whole details card is left out while the session is null, with no loading or
            // empty state in its place.
            session?.let { s ->
                Card {
                    Column {
                        KeyValueRow(
                            label = stringResource(R.string.about_user),
                            value = stringResource(R.string.about_user_value, s.displayName, s.username),
                        )
                        KeyValueRow(
                            label = stringResource(R.string.settings_label_role),
                            value = stringResource(if (s.isManager) R.string.role_manager else R.string.role_worker),
                        )
                        KeyValueRow(
                            label = stringResource(R.string.common_branch),
                            value = branches.firstOrNull { it.id == s.homeBranchId }?.name ?: s.homeBranchId,
                        )
                        KeyValueRow(
                            label = stringResource(R.string.about_last_refresh),
                            value = lastRefresh?.let { dateTimeLabel(it) }
                                ?: stringResource(R.string.about_last_refresh_never),
                        )
                    }
                }
            }
            Text(
                text = stringResource(R.string.login_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = AmalimColors.InkFaint,
            )
        }
    }
}
