/*
 * Holds the stock adjustment form state: selection, quantity inputs, reason and note, plus busy,
 * error and done flags.
 */
package il.co.elravio.amalim.ui.stock

import androidx.annotation.StringRes

data class AdjustForm(
    val selectedId: String? = null,
    val mode: AdjustMode = AdjustMode.NewCount,
    val newQty: Int? = null,
    val delta: Int = 0,
    val reason: String = ADJUST_REASONS.first(),
    val note: String = "",
    val busy: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val done: Boolean = false,
)
