/*
 * One branch's stock lines, with qty, reserved and value summed over them.
 */
package il.co.elravio.amalim.ui.reports

data class StockBranchGroup(
    val branchId: String,
    val branchName: String?,
    val lines: List<StockLine>,
    val qty: Int,
    val reserved: Int,
    val value: Long,
)
