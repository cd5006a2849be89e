/*
 * Adapts `Load` values for screens: `map` changes the payload type, `dataOrNull` unwraps it, and
 * `LoadBox` picks which composable to draw for the current state. Because Loading and Failed are
 * `Load<Nothing>`, `map` returns them as `Load<R>` without rebuilding them, and only Ready runs
 * `f`. The retry button only calls `onRetry`; loading again and replacing the `Load` value is left
 * to the caller.
 */
package il.co.elravio.amalim.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.R

/** Maps the payload of a [Load] while keeping its meta-states. */
inline fun <T, R> Load<T>.map(f: (T) -> R): Load<R> = when (this) {
    is Load.Loading -> Load.Loading
    is Load.Failed -> this
    is Load.Ready -> Load.Ready(f(data))
}

/** The payload when [Load.Ready], else null — for interaction guards ("ignore the tap while loading/failed"). */
val <T> Load<T>.dataOrNull: T?
    get() = (this as? Load.Ready)?.data

/**
 * Renders an async [Load]: [Load.Loading] → [LoadingState] in [modifier]; [Load.Failed] → a
 * danger banner plus a quiet retry button. [Load.Ready] renders `content(data)` normally, or
 * `empty()` when [isEmpty] returns true (the default [isEmpty] never does). Every state is drawn
 * in [modifier], so a caller's padding holds the loaded content too.
 */
@Composable
fun <T> LoadBox(
    load: Load<T>,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    isEmpty: (T) -> Boolean = { false },
    empty: @Composable () -> Unit = {},
    content: @Composable (T) -> Unit,
) {
    // The `when` covers every case of the sealed interface, so a new `Load` state will not compile
    // here until it gets its own branch.
    when (load) {
        is Load.Loading -> LoadingState(modifier)
        is Load.Failed -> Column(
            modifier = modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the message resource reaches the banner; `Failed.detail` is not shown by
            // `LoadBox`.
            Banner(stringResource(load.messageRes), ButtonTone.Danger)
            QuietButton(stringResource(R.string.common_retry), onRetry, Modifier.padding(top = 12.dp))
        }
        is Load.Ready -> Column(modifier) { if (isEmpty(load.data)) empty() else content(load.data) }
    }
}
