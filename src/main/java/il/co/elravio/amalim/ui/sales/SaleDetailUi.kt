/*
 * Holds the sale detail screen's state: the loaded sale, the void dialog's visibility and typed
 * reason, a busy flag and an error resource.
 */
package il.co.elravio.amalim.ui.sales

import il.co.elravio.amalim.data.api.SaleDto
import il.co.elravio.amalim.ui.components.Load
import il.co.elravio.amalim.ui.components.dataOrNull

/** Sale Detail UiState. */
data class SaleDetailUi(
    val sale: Load<SaleDto> = Load.Loading,
    val voidDialog: Boolean = false,
    val reason: String = "",
    val busy: Boolean = false,
    val errorRes: Int? = null,
) {
    /**
     * False whenever dataOrNull yields null, since the safe call then compares null with "voided";
     * the status match is exact and case-sensitive.
     */
    val isVoided: Boolean get() = sale.dataOrNull?.status == "voided"
}
