/*
 * Holds the app's fixed palette as fully opaque ARGB Color constants, which Theme.kt maps into
 * Material 3 color roles.
 */
package il.co.elravio.amalim.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Amalim cream + navy palette.
 */
object AmalimColors {
    // Surfaces
    val Cream = Color(0xFFF7F4EE)
    val Surface = Color(0xFFFFFFFF)
    val SurfaceMuted = Color(0xFFF1EEE7)
    val Line = Color(0xFFE3DED3)

    // Primary / text
    val Navy = Color(0xFF0A2540)
    val NavyLift = Color(0xFF1B3D63)
    val Ink = Color(0xFF16202A)
    val InkSoft = Color(0xFF5A6874)
    val InkFaint = Color(0xFF8A96A1)

    /** Celebration gold. */
    val Gold = Color(0xFFC9A227)

    // Semantic state colors
    val Success = Color(0xFF1F7A4D)
    /**
     * Each state color has a Bg partner for its background; Danger and DangerBg back the Material
     * error and errorContainer roles in Theme.kt.
     */
    val SuccessBg = Color(0xFFE4F3EA)
    val Warn = Color(0xFF9A6200)
    val WarnBg = Color(0xFFFFF3DC)
    val Danger = Color(0xFFB3261E)
    val DangerBg = Color(0xFFFBE6E4)
}
