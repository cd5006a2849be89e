/*
 * Screen state for a stock transfer, joining loaded branch, stock and set-component data with the
 * form fields. canSubmit derives whether the form may be sent.
 */
package il.co.elravio.amalim.ui.stock

import androidx.annotation.StringRes
import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow

data class TransferUi(
    val loaded: Boolean = false,
    /** The originating branch. */
    val fromId: String = "",
    val fromName: String = "",
    /** Optional destination — null until chosen. */
    val toId: String? = null,
    val targets: List<BranchEntity> = emptyList(),
    val rows: List<StockRow> = emptyList(),
    val components: List<SetComponentEntity> = emptyList(),
    val lines: List<TransferLine> = emptyList(),
    val note: String = "",
    val showPicker: Boolean = false,
    val online: Boolean = true,
    val busy: Boolean = false,
    @StringRes val errorRes: Int? = null,
    val warningsText: String? = null,
    val done: Boolean = false,
) {
    /**
     * Sending needs StockLogic.canTransfer to accept the source, destination, the target branch
     * ids and the lines, the device to be online, and busy to be false.
     */
    val canSubmit: Boolean get() =
        StockLogic.canTransfer(fromId, toId, targets.map { it.id }, lines) && online && !busy
}
