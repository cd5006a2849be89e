/*
 * Holds the state of the pre-order detail screen and draws a pre-order's status. Status strings
 * map to label resources and to background/foreground color pairs. Statuses outside the list get a
 * fallback label and muted colors. PreorderStatusChip combines one label with one color pair.
 * PreorderStatusStepper draws open, ready and collected as a three-step progress line, and falls
 * back to the chip for any other status, such as cancelled.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * The defaults describe a screen that is still loading, not busy, showing no error and with no
 * dialog open.
 */
data class PreorderUi(
    val load: Load<PreorderDto> = Load.Loading,
    val busy: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val dialog: PreorderDialog = PreorderDialog.None,
)

/**
 * Display mapping for a preorder status: maps the raw status string
 * ("open" / "ready" / "collected" / "cancelled") to its localized label.
 */
fun preorderStatusLabelRes(status: String): Int = when (status) {
    "open" -> R.string.preorders_status_open
    "ready" -> R.string.preorders_status_ready
    "cancelled" -> R.string.preorders_status_cancelled
    "collected" -> R.string.preorders_status_collected
    else -> R.string.preorders_status_unknown
}

/** Localized label for a status filter chip. */
fun preorderFilterLabelRes(status: String): Int = when (status) {
    "open" -> R.string.preorders_filter_open
    "ready" -> R.string.preorders_filter_ready
    "cancelled" -> R.string.preorders_filter_cancelled
    "collected" -> R.string.preorders_filter_collected
    else -> R.string.preorders_filter_open
}

/**
 * The first value of each pair is the background and the second is the foreground. Collected and
 * unrecognised statuses share the same muted pair.
 */
private fun statusColors(status: String): Pair<Color, Color> = when (status) {
    "open" -> AmalimColors.WarnBg to AmalimColors.Warn
    "ready" -> AmalimColors.SuccessBg to AmalimColors.Success
    "cancelled" -> AmalimColors.DangerBg to AmalimColors.Danger
    "collected" -> AmalimColors.SurfaceMuted to AmalimColors.InkSoft
    else -> AmalimColors.SurfaceMuted to AmalimColors.InkSoft
}

/** A preorder's status as a tone-colored [Chip]. */
@Composable
fun PreorderStatusChip(status: String, modifier: Modifier = Modifier) {
    val (bg, fg) = statusColors(status)
    // The label and the colors are looked up from the same raw status, so a status that is not
    // recognised shows the unknown label in muted colors.
    Chip(stringResource(preorderStatusLabelRes(status)), bg, fg, modifier)
}

/**
 * Example: for "ready", currentIndex is 1. Open and ready are drawn green, and ready's circle is
 * enlarged to 18dp. Collected stays in the line color with a faint label.
 */
@Composable
fun PreorderStatusStepper(status: String, modifier: Modifier = Modifier) {
    val steps = listOf(
        "open" to R.string.preorder_status_step_open,
        "ready" to R.string.preorder_status_step_ready,
        "collected" to R.string.preorder_status_step_collected,
    )
    // This is -1 for any status not in the three steps, which sends it to the chip branch below.
    val currentIndex = steps.indexOfFirst { it.first == status }
    // Statuses outside the step sequence (e.g. cancelled) are shown as a single centered chip.
    if (currentIndex < 0) {
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            PreorderStatusChip(status)
        }
        // The early return keeps the stepper row from also being drawn for an out-of-sequence
        // status.
        return
    }
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Each step takes weight 1f, so the three columns split the width equally and each label
        // centres under its circle.
        steps.forEachIndexed { i, step ->
            val done = i <= currentIndex
            // The circle and the connector half on its left share this color, so the line turns
            // green as it reaches a completed step.
            val lineColor = if (done) AmalimColors.Success else AmalimColors.Line
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This is the left half of the connector. It is transparent on the first step,
                    // so the line starts at the first circle.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(3.dp)
                            .background(if (i == 0) Color.Transparent else lineColor),
                    )
                    Box(
                        modifier = Modifier
                            .size(if (i == currentIndex) 18.dp else 14.dp)
                            .background(lineColor, CircleShape),
                    )
                    // This is the right half of the connector. It is green only when the next step
                    // is also reached. For "ready", step 0's right half is green, while step 1's
                    // right half stays grey because 1 < 1 is false.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(3.dp)
                            .background(
                                when {
                                    // The last step has nothing after it, so its right half is
                                    // hidden.
                                    i == steps.lastIndex -> Color.Transparent
                                    i < currentIndex -> AmalimColors.Success
                                    else -> AmalimColors.Line
                                },
                            ),
                    )
                }
                // Reached steps get the darker ink, and only the current step's label is drawn in
                // the heaviest weight.
                Text(
                    text = stringResource(step.second),
                    modifier = Modifier.padding(horizontal = 4.dp),
                    color = if (done) AmalimColors.Ink else AmalimColors.InkFaint,
                    fontWeight = if (i == currentIndex) FontWeight.Black else FontWeight.Normal,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
