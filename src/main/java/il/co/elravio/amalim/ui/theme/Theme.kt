/*
 * Builds the app's Material 3 theme from a light color scheme, a type scale and a corner-shape
 * set, all fixed private values. AmalimTheme passes them to MaterialTheme, so composables inside
 * its content read them through MaterialTheme.colorScheme, typography and shapes. No dark scheme
 * is chosen, so the light values apply whatever the system setting is.
 */
package il.co.elravio.amalim.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Roles left out here keep the lightColorScheme defaults, so adding a palette color changes
 * nothing on screen until it is mapped to a role.
 */
private val LightColors = lightColorScheme(
    primary = AmalimColors.Navy,
    onPrimary = Color.White,
    primaryContainer = AmalimColors.NavyLift,
    onPrimaryContainer = Color.White,
    secondary = AmalimColors.NavyLift,
    onSecondary = Color.White,
    tertiary = AmalimColors.Gold,

    background = AmalimColors.Cream,
    onBackground = AmalimColors.Ink,
    surface = AmalimColors.Surface,
    onSurface = AmalimColors.Ink,
    surfaceVariant = AmalimColors.SurfaceMuted,
    onSurfaceVariant = AmalimColors.InkSoft,
    outline = AmalimColors.Line,

    error = AmalimColors.Danger,
    onError = Color.White,
    errorContainer = AmalimColors.DangerBg,
    onErrorContainer = AmalimColors.Danger,
)

// tnum: tabular figures, so digits line up in columns.
private const val TNUM = "tnum"

/**
 * Every style turns on tabular figures, so digits keep one fixed width in all these text roles;
 * roles not set here fall back to Material defaults without that feature.
 */
private val AmalimTypography = Typography(
    displayLarge = TextStyle(fontSize = 40.sp, fontWeight = FontWeight.Black, fontFeatureSettings = TNUM, lineHeight = 46.sp),
    headlineLarge = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Black, fontFeatureSettings = TNUM, lineHeight = 34.sp),
    headlineMedium = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = TNUM, lineHeight = 30.sp),
    titleLarge = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = TNUM, lineHeight = 26.sp),
    titleMedium = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = TNUM, lineHeight = 22.sp),
    bodyLarge = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Normal, fontFeatureSettings = TNUM, lineHeight = 26.sp),
    bodyMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, fontFeatureSettings = TNUM, lineHeight = 22.sp),
    labelLarge = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = TNUM, lineHeight = 22.sp),
    labelMedium = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = TNUM, lineHeight = 16.sp),
)

/**
 * extraSmall and extraLarge are not set here and keep the Material defaults; radii grow 10, 14 and
 * 20 dp from small to large.
 */
private val AmalimShapes = Shapes(
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(20.dp),
)

@Composable
fun AmalimTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LightColors,
        typography = AmalimTypography,
        shapes = AmalimShapes,
        content = content,
    )
}
