/*
 * Checks the pure helpers behind the reports with fixed inputs. ReportDates turns a range choice
 * and an instant into inclusive ISO dates on Israel's calendar. ProfitTotals sums profit rows and
 * takes the margin from those sums. StockGrouping buckets stock rows by branch and product, with
 * per-branch and overall totals.
 */
package il.co.elravio.amalim.ui.reports

import il.co.elravio.amalim.data.api.ProfitReport
import il.co.elravio.amalim.data.api.ProfitRow
import il.co.elravio.amalim.data.api.StockReportRow
import il.co.elravio.amalim.data.db.BranchEntity
import il.co.elravio.amalim.data.db.ProductEntity
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the reports rest on: their date ranges, profit totals and stock grouping. */
class ReportRulesTest {

    @Test
    fun rangesAreWholeIsraeliDaysEndingTodayBothEndsIncluded() {
        // 22:30 UTC on 10 March 2024 is already 00:30 on the 11th in Israel.
        val now = Instant.parse("2024-03-10T22:30:00Z")
        assertEquals(DateRange("2024-03-11", "2024-03-11"), ReportDates.rangeOf(ReportRange.Today, now))
        assertEquals(DateRange("2024-03-10", "2024-03-10"), ReportDates.rangeOf(ReportRange.Yesterday, now))
        // Seven days counting today: 5 through 11 March inclusive.
        assertEquals(DateRange("2024-03-05", "2024-03-11"), ReportDates.rangeOf(ReportRange.Days7, now))
        // Thirty days counting today: 2024 is a leap year, so 19 days of February (11th to 29th)
        // plus 11 of March.
        assertEquals(DateRange("2024-02-11", "2024-03-11"), ReportDates.rangeOf(ReportRange.Days30, now))
    }

    @Test
    fun profitTotalsSumTheRowsAndTakeTheMarginOfTheSums() {
        val t = ProfitTotals.of(
            ProfitReport(
                listOf(
                    ProfitRow("esrog", "esrog", 3, 15000, 6000, 9000, 60.0),
                    ProfitRow("lulav", "lulav", 1, 1500, 1000, 500, 33.3),
                    ProfitRow("hadas", "hadas", 2, 0, 400, -400, 0.0),
                ),
            ),
        )
        // Units are 3+1+2, revenue 15000+1500+0, cost 6000+1000+400 and gross 9000+500−400, so the
        // hadas row's negative gross lowers the total.
        assertEquals(ProfitTotals(units = 6, revenue = 16500, cogs = 7400, gross = 9100), t)
        // 9100 of 16500, not the mean of the rows' margins.
        assertEquals(55.15, t.marginPct!!, 0.01)
        // No revenue (nothing sold, or returns only) has no margin.
        assertNull(ProfitTotals.of(ProfitReport(emptyList())).marginPct)
        // The arguments are units, revenue, cogs and gross in that order, as the named call above
        // shows.
        assertNull(ProfitTotals(1, -2000, 1000, -3000).marginPct)
    }

    @Test
    fun stockGroupsByBranchInBranchOrderWithLinesInProductOrderAndSums() {
        val branches = listOf(BranchEntity("b1", "ראשי", true), BranchEntity("b2", "צפון", true))
        val products = listOf(
            ProductEntity("p1", "esrog", "אתרוג", "א", 5000, 2000, true, sortOrder = 2),
            ProductEntity("p2", "lulav", "לולב", null, 2000, 1000, true, sortOrder = 1),
            ProductEntity("p3", "hadas", "הדס", null, 900, 300, true, sortOrder = 1),
        )
        val rows = listOf(
            StockReportRow("b2", "p1", 3, 0, 2000, 6000),
            StockReportRow("gone", "p1", 1, 0, 2000, 2000),
            StockReportRow("b1", "p1", 7, 1, 2000, 14000),
            StockReportRow("b1", "old", 2, 0, 500, 1000),
            StockReportRow("b1", "p2", 6, 2, 1000, 6000),
            StockReportRow("b1", "p3", -1, 0, 300, -300),
        )
        val g = StockGrouping.group(rows, branches, products)
        // Groups follow the branches list, not the order of the rows. A row whose branch is not
        // listed forms its own group after them, with no name.
        assertEquals(listOf("b1", "b2", "gone"), g.groups.map { it.branchId })
        assertEquals(listOf("ראשי", "צפון", null), g.groups.map { it.branchName })
        val main = g.groups[0]
        // Sort order first, then the shown name; an unknown product comes last, nameless.
        assertEquals(listOf("p3", "p2", "p1", "old"), main.lines.map { it.productId })
        // p3 and p2 share sortOrder 1 and are split by name, הדס before לולב. p1's name is joined
        // to its extra label by a middle dot, which p2 and p3 lack.
        assertEquals(listOf("הדס", "לולב", "אתרוג · א", null), main.lines.map { it.productName })
        // Main branch: qty 7+2+6−1 = 14, reserved 1+2 = 3, value 14000+1000+6000−300 = 20700. The
        // unknown product and the negative stock both still count.
        assertEquals(Triple(14, 3, 20700L), Triple(main.qty, main.reserved, main.value))
        // All branches together: qty 14+3+1 and value 20700+6000+2000.
        assertEquals(Triple(18, 3, 28700L), Triple(g.qty, g.reserved, g.value))
        // No rows gives an empty grouping even when branches and products are known.
        assertTrue(StockGrouping.group(emptyList(), branches, products).isEmpty)
    }
}
