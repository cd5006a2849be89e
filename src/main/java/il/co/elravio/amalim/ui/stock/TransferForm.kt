/*
 * Holds a stock transfer form's state in one immutable value: destination, lines, note and status
 * flags.
 */
package il.co.elravio.amalim.ui.stock

import androidx.annotation.StringRes
import il.co.elravio.amalim.data.api.StockWarning

/**
 * errorRes holds a string resource id, null when no error applies.
 */
data class TransferForm(
    val toId: String? = null,
    val lines: List<TransferLine> = emptyList(),
    val note: String = "",
    val showPicker: Boolean = false,
    val busy: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val warnings: List<StockWarning>? = null,
    val done: Boolean = false,
)
