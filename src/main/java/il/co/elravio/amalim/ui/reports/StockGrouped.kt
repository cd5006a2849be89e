/*
 * Branch groups plus grand totals; isEmpty is true when there are no groups.
 */
package il.co.elravio.amalim.ui.reports

data class StockGrouped(
    val groups: List<StockBranchGroup>,
    val qty: Int,
    val reserved: Int,
    val value: Long,
) {
    val isEmpty: Boolean get() = groups.isEmpty()
}
