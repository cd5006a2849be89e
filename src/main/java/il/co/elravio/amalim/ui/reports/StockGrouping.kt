/*
 * Turns flat stock report rows into per-branch groups with subtotals and a grand total, looking up
 * branch and product metadata by id. Rows are bucketed by branchId, each bucket's rows are sorted
 * and mapped to StockLine, then summed into a StockBranchGroup, and the groups are summed into
 * StockGrouped.
 */
package il.co.elravio.amalim.ui.reports

import il.co.elravio.amalim.data.api.StockReportRow
import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.db.ProductEntity

/**
 * Groups a flat [rows] snapshot by branch for display. Branch order follows
 * [branches]; lines are ordered by product sort order, then display name.
 */
object StockGrouping {

    fun group(
        rows: List<StockReportRow>,
        branches: List<BranchEntity>,
        products: List<ProductEntity>,
    ): StockGrouped {
        // A branch's index in the list is its sort key. Branches missing from the list get
        // Int.MAX_VALUE and sort last, in first-seen order, because sortedBy is stable. With
        // duplicate ids, toMap keeps the last index.
        val branchOrder = branches.mapIndexed { i, b -> b.id to i }.toMap()
        val branchNames = branches.associate { it.id to it.name }
        val productById = products.associateBy { it.id }
        // Only branches that appear in rows produce groups, so a listed branch with no rows is
        // left out. Products not in the list sort after the known ones and fall back to productId
        // as the tiebreaking name.
        val groups = rows.groupBy { it.branchId }
            .map { (branchId, rowsForBranch) ->
                val lines = rowsForBranch
                    .sortedWith(
                        compareBy(
                            { productById[it.productId]?.sortOrder ?: Int.MAX_VALUE },
                            { productById[it.productId]?.displayName ?: it.productId },
                        )
                    )
                    .map {
                        StockLine(
                            productId = it.productId,
                            productName = productById[it.productId]?.displayName,
                            qty = it.qty,
                            reserved = it.reserved,
                            avgCost = it.avgCost,
                            value = it.value,
                        )
                    }
                StockBranchGroup(
                    branchId = branchId,
                    branchName = branchNames[branchId],
                    lines = lines,
                    qty = lines.sumOf { l -> l.qty },
                    reserved = lines.sumOf { l -> l.reserved },
                    value = lines.sumOf { l -> l.value },
                )
            }
            .sortedBy { group -> branchOrder[group.branchId] ?: Int.MAX_VALUE }
        return StockGrouped(
            groups = groups,
            qty = groups.sumOf { it.qty },
            reserved = groups.sumOf { it.reserved },
            value = groups.sumOf { it.value },
        )
    }
}
