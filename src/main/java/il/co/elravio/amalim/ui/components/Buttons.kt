/*
 * The app's buttons: a big full-width action with a busy state, a quiet secondary button, and a
 * selectable tile for choices such as a payment method or a product kind.
 */
package il.co.elravio.amalim.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * The screen's main action, full width. While [loading] it shows a spinner and takes no taps; a
 * [tone] other than Primary recolours it.
 */
@Composable
fun BigButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tone: ButtonTone = ButtonTone.Primary,
    enabled: Boolean = true,
    loading: Boolean = false,
    icon: ImageVector? = null,
) {
    // Each tone gives a background and a content colour; only Secondary uses navy content, on a
    // muted surface.
    val (bg, fg) = when (tone) {
        ButtonTone.Primary -> AmalimColors.Navy to Color.White
        ButtonTone.Secondary -> AmalimColors.SurfaceMuted to AmalimColors.Navy
        ButtonTone.Success -> AmalimColors.Success to Color.White
        ButtonTone.Danger -> AmalimColors.Danger to Color.White
    }
    // Loading also disables the button, so it ignores taps and shows the disabled colours, Line
    // behind InkSoft, which matches the InkSoft spinner.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().heightIn(min = 56.dp),
        enabled = enabled && !loading,
        colors = ButtonDefaults.buttonColors(
            containerColor = bg,
            contentColor = fg,
            disabledContainerColor = AmalimColors.Line,
            disabledContentColor = AmalimColors.InkSoft,
        ),
    ) {
        // The spinner replaces both icon and label, so the text is hidden while loading.
        if (loading) {
            CircularProgressIndicator(Modifier.size(22.dp), color = AmalimColors.InkSoft, strokeWidth = 2.dp)
        } else {
            // The icon has a null contentDescription, so accessibility services announce only the
            // label.
            if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
            Text(text, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/** A secondary action: outlined, navy text. */
@Composable
fun QuietButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // The border colour follows enabled by hand; only the enabled content colour is overridden, so
    // disabled text keeps the theme's default.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        enabled = enabled,
        border = BorderStroke(1.dp, if (enabled) AmalimColors.Navy else AmalimColors.Line),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = AmalimColors.Navy),
    ) {
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/** One choice among several; the selected one is navy. */
@Composable
fun ChoiceTile(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    subtitle: String? = null,
    enabled: Boolean = true,
) {
    // One shape shared by background and border keeps their corners aligned.
    val shape = RoundedCornerShape(12.dp)
    // Disabled wins over selected: a selected, disabled tile draws InkFaint text on a navy
    // background.
    val fg = when {
        !enabled -> AmalimColors.InkFaint
        selected -> Color.White
        else -> AmalimColors.Ink
    }
    // Order matters: background and border come before padding, so they cover the whole tile, and
    // clickable sits before padding, so the padded area also takes taps. The semantics mark the
    // Row as a button and report selected to accessibility services.
    Row(
        modifier
            .heightIn(min = 56.dp)
            .background(if (selected) AmalimColors.Navy else AmalimColors.Surface, shape)
            .border(1.dp, if (selected) AmalimColors.Navy else AmalimColors.Line, shape)
            .semantics { role = Role.Button; this.selected = selected }
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The subtitle, when given, uses the label's colour, so it follows selected and enabled
        // too.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(label, style = MaterialTheme.typography.labelLarge, color = fg)
            if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.labelMedium, color = fg)
        }
    }
}
