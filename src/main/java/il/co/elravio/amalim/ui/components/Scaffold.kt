/*
 * The screen frame and the blocks screens are built from: top bar with back and actions, a bottom
 * action area, cards, banners, labels and key/value rows, loading and empty states. Colours come
 * from AmalimColors so every screen reads the same.
 */
package il.co.elravio.amalim.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.ui.theme.AmalimColors

/** Shekel text of an agorot amount, as [Money.display] gives it. */
fun money(agorot: Long): String = Money.display(agorot)

/**
 * A screen: a top bar with [title], an optional [subtitle], a back arrow when [onBack] is given and
 * [actions] at its end; [bottomBar] below the content (usually a [BottomActions]).
 */
@Composable
fun ScreenScaffold(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    Scaffold(
        containerColor = AmalimColors.Cream,
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(title, style = MaterialTheme.typography.titleLarge, color = AmalimColors.Ink)
                        if (!subtitle.isNullOrBlank()) {
                            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
                        }
                    }
                },
                navigationIcon = {
                    if (onBack != null) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                        }
                    }
                },
                actions = actions,
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AmalimColors.Cream),
            )
        },
        bottomBar = bottomBar,
        content = content,
    )
}

/** The bottom action area: its buttons stacked, full width, above the system bar. */
@Composable
fun BottomActions(content: @Composable ColumnScope.() -> Unit) {
    Surface(color = AmalimColors.Surface, shadowElevation = 6.dp) {
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content,
        )
    }
}

/** A centred progress indicator, filling what it is given. */
@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = AmalimColors.Navy)
    }
}

/** A centred title and an optional explanation, for a list with nothing to show. */
@Composable
fun EmptyState(title: String, body: String = "", modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, color = AmalimColors.Ink, textAlign = TextAlign.Center)
        if (body.isNotBlank()) {
            Text(body, style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft, textAlign = TextAlign.Center)
        }
    }
}

/** A section heading above a group of cards or rows. */
@Composable
fun SectionLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
        style = MaterialTheme.typography.labelMedium,
        color = AmalimColors.InkSoft,
    )
}

/** A tinted message box; [ButtonTone.Danger] for errors, [ButtonTone.Success] for done, else information. */
@Composable
fun Banner(text: String, tone: ButtonTone = ButtonTone.Primary, modifier: Modifier = Modifier) {
    val (bg, fg) = when (tone) {
        ButtonTone.Danger -> AmalimColors.DangerBg to AmalimColors.Danger
        ButtonTone.Success -> AmalimColors.SuccessBg to AmalimColors.Success
        ButtonTone.Secondary -> AmalimColors.WarnBg to AmalimColors.Warn
        ButtonTone.Primary -> AmalimColors.SurfaceMuted to AmalimColors.Navy
    }
    Text(
        text,
        modifier = modifier.fillMaxWidth().background(bg, RoundedCornerShape(10.dp)).padding(12.dp),
        style = MaterialTheme.typography.bodyMedium,
        color = fg,
    )
}

/** The app's card: white, outlined, its content stacked; tappable when [onClick] is given. */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier
            .fillMaxWidth()
            .background(AmalimColors.Surface, shape)
            .border(1.dp, AmalimColors.Line, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = content,
    )
}

/** A small tag. */
@Composable
fun Chip(
    text: String,
    bg: Color = AmalimColors.SurfaceMuted,
    fg: Color = AmalimColors.InkSoft,
    modifier: Modifier = Modifier,
) {
    Text(
        text,
        modifier = modifier.background(bg, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 3.dp),
        style = MaterialTheme.typography.labelMedium,
        color = fg,
    )
}

/** A label at the start and its value at the end of one line. */
@Composable
fun KeyValueRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    valueColor: Color = AmalimColors.Ink,
    strong: Boolean = false,
    monoValue: Boolean = false,
) {
    Row(
        modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, color = AmalimColors.InkSoft)
        Text(
            value,
            style = MaterialTheme.typography.bodyMedium,
            color = valueColor,
            fontWeight = if (strong) FontWeight.Bold else null,
            fontFamily = if (monoValue) FontFamily.Monospace else null,
        )
    }
}

/** A large amount, for the figure a screen is about. */
@Composable
fun MoneyText(agorot: Long, sizeSp: Int, modifier: Modifier = Modifier) {
    Text(
        Money.display(agorot),
        modifier = modifier,
        style = MaterialTheme.typography.displayLarge.copy(fontSize = sizeSp.sp, lineHeight = (sizeSp + 6).sp),
        color = AmalimColors.Navy,
    )
}
