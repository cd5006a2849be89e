/*
 * Models one screen's async data as one of three states. Loading and Failed are `Load<Nothing>`,
 * so covariance lets them stand in for any `Load<T>`.
 */
package il.co.elravio.amalim.ui.components

import androidx.annotation.StringRes

/**
 * Async load state for one screen's data. [LoadBox] renders the two non-data states
 * (Loading → [LoadingState], Failed → [Banner] + [QuietButton] retry).
 *
 * `Failed` carries a string resource instead of a message string, as produced by [errorRes].
 * [detail] is an optional extra line describing the failure.
 */
sealed interface Load<out T> {
    data object Loading : Load<Nothing>
    /**
     * `messageRes` must be a string resource id, because `LoadBox` resolves it with
     * `stringResource`.
     */
    data class Failed(@StringRes val messageRes: Int, val detail: String? = null) : Load<Nothing>
    data class Ready<T>(val data: T) : Load<T>
}
