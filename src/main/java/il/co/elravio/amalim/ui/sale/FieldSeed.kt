package il.co.elravio.amalim.ui.sale

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * A field seed that survives the composition being torn down and restored. The latest [seed] is
 * kept in saveable state, re-published by the [SideEffect] on every recomposition, and the value
 * read when this composition was entered is returned.
 */
@Composable
fun rememberFieldSeed(seed: Long?): Long? {
    // Saveable so the seed outlives the composition being torn down and restored; the initializer
    // runs only on first creation.
    val field = rememberSaveable { mutableStateOf(seed) }
    // Runs after each successful recomposition, so the saved value tracks the newest seed without
    // writing state during composition.
    SideEffect { field.value = seed }
    // Captured once per entered composition, so later seeds never change the value returned here.
    return remember { field.value }
}
