/*
 * Unit tests for the pure rules behind the stock, adjust, transfer and catalog screens. They cover
 * availableOf, StockLogic's filtering, adjustment lines, transfers, warnings and staleness, and
 * CatalogLogic's grouping, component checks and cost patch. Rows and products are built locally
 * through two small helpers, with no database or backend.
 */
package il.co.elravio.amalim.ui.stock

import il.co.elravio.amalim.data.api.AdjustLine
import il.co.elravio.amalim.data.api.StockWarning
import il.co.elravio.amalim.data.db.ProductEntity
import il.co.elravio.amalim.data.db.SetComponentEntity
import il.co.elravio.amalim.data.db.StockRow
import il.co.elravio.amalim.ui.catalog.CatalogLogic
import il.co.elravio.amalim.ui.catalog.ComponentLine
import il.co.elravio.amalim.ui.components.availableOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the stock and catalog screens rest on. */
class StockRulesTest {

    /**
     * Every field other than id, kind, name and active is fixed, so only those can affect the
     * rules under test.
     */
    private fun product(id: String, kind: String = "esrog", name: String = id, active: Boolean = true) =
        ProductEntity(id, kind, name, null, 1000, null, active, 0)

    /**
     * Builds a stock row for the product from on-hand, reserved and pending quantities.
     */
    private fun row(id: String, qty: Int, reserved: Int = 0, pending: Int = 0, kind: String = "esrog") =
        StockRow(product(id, kind), qty, reserved, pending)

    @Test
    fun availableIsOnHandPlusPendingLessReservedAndASetIsBoundByItsScarcestComponent() {
        val esrog = row("esrog", qty = 10, reserved = 2, pending = -1)
        val lulav = row("lulav", qty = 3, kind = "lulav")
        val set = row("set", qty = 50, reserved = 5, kind = "set")
        val rows = listOf(esrog, lulav, set)
        val comps = listOf(SetComponentEntity("set", "esrog", 2), SetComponentEntity("set", "lulav", 1))
        // 10 on hand plus −1 pending less 2 reserved gives 7.
        assertEquals(7, availableOf(esrog, rows, comps))
        // 7 esrogim at 2 a set make 3; the set's own row figures don't count.
        assertEquals(3, availableOf(set, rows, comps))
        // With only 2 of the second component, the set is bound by min(7/2 = 3, 2/1 = 2) = 2.
        assertEquals(2, availableOf(set, listOf(esrog, row("lulav", 2, kind = "lulav"), set), comps))
        // A component with no row in this branch holds the set at 0.
        assertEquals(0, availableOf(set, listOf(esrog, set), comps))
        // Search is a trimmed, case-insensitive part of the name; a blank one keeps every row.
        assertEquals(listOf(set), StockLogic.filterRows(rows, "  SET "))
        assertEquals(rows, StockLogic.filterRows(rows, "  "))
    }

    @Test
    fun anAdjustmentSendsANewCountOrANonZeroDeltaAndShowsItsResult() {
        // In NewCount mode the third argument is the new count, and zero is allowed but a negative
        // count gives null; in Delta mode the fourth argument is used, and a zero delta gives
        // null.
        assertEquals(AdjustLine("p", newQty = 0), StockLogic.adjustLine("p", AdjustMode.NewCount, 0, 5))
        assertNull(StockLogic.adjustLine("p", AdjustMode.NewCount, -1, 5))
        assertEquals(AdjustLine("p", qtyDelta = -5), StockLogic.adjustLine("p", AdjustMode.Delta, 9, -5))
        assertNull(StockLogic.adjustLine("p", AdjustMode.Delta, 9, 0))
        // A delta adds to the current quantity, 3 + (−5) = −2; a new count is shown as is, 9.
        assertEquals(-2, StockLogic.resultQty(AdjustMode.Delta, 3, 9, -5))
        assertEquals(9, StockLogic.resultQty(AdjustMode.NewCount, 3, 9, -5))
        // A zero delta can't be submitted; a new count equal to the current one can.
        val picked = AdjustUi(loaded = true, selected = row("p", 4), current = 4, newQty = 4)
        assertTrue(picked.canSubmit)
        assertFalse(picked.copy(mode = AdjustMode.Delta).canSubmit)
        // Being offline blocks submission even when the values are valid.
        assertFalse(picked.copy(online = false).canSubmit)
        // signed puts a plus on positive numbers only; zero stays unsigned.
        assertEquals(listOf("+5", "-5", "0"), listOf(5, -5, 0).map(StockLogic::signed))
    }

    @Test
    fun aTransferNeedsAnotherListedBranchAndDistinctLinesOfAtLeastOne() {
        val a = TransferLine("a", "a", 2, 5)
        val b = TransferLine("b", "b", 1, 0)
        val targets = listOf("b2", "b3")
        // A transfer needs a target branch that is set, differs from the source and is in the
        // listed targets, and at least one line, with every quantity at least 1 and no product
        // repeated.
        assertTrue(StockLogic.canTransfer("b1", "b2", targets, listOf(a, b)))
        assertFalse(StockLogic.canTransfer("b1", null, targets, listOf(a)))
        assertFalse(StockLogic.canTransfer("b1", "b1", targets + "b1", listOf(a)))
        assertFalse(StockLogic.canTransfer("b1", "b9", targets, listOf(a)))
        assertFalse(StockLogic.canTransfer("b1", "b2", targets, emptyList()))
        assertFalse(StockLogic.canTransfer("b1", "b2", targets, listOf(a.copy(qty = 0))))
        assertFalse(StockLogic.canTransfer("b1", "b2", targets, listOf(a, a.copy(qty = 3))))
        // Each warning shows the mapped name and its quantity in parentheses, joined by ", ".
        assertEquals("A (-1), B (-4)", StockLogic.warningsText(listOf(StockWarning("a", -1), StockWarning("b", -4))) { it.uppercase() })
    }

    @Test
    fun stockIsStaleWhenNeverLoadedOrOlderThanTenMinutes() {
        val now = 1_000_000_000L
        assertTrue(StockLogic.isStale(null, now))
        // The limit itself counts as fresh, and one millisecond beyond it counts as stale.
        assertFalse(StockLogic.isStale(now - StockLogic.STALE_AFTER_MS, now))
        assertTrue(StockLogic.isStale(now - StockLogic.STALE_AFTER_MS - 1, now))
    }

    @Test
    fun theCatalogGroupsByKindInItsOrderAndSearchesByName() {
        val products = listOf(
            product("l1", "lulav", "לולב כסוף"), product("x", "shofar", "שופר"), product("e1", "esrog", "אתרוג"),
            product("s1", "set", "סט מהודר"), product("l2", "lulav", "לולב ישן", active = false), product("y", "candle", "נר"),
        )
        val groups = CatalogLogic.groupByKind(products)
        // Groups follow a fixed kind order whatever the input order, and an inactive product stays
        // in its group after the active one, in input order.
        assertEquals(listOf("set", "esrog", "lulav", "candle", "shofar"), groups.map { it.kind })
        assertEquals(listOf("l1", "l2"), groups.single { it.kind == "lulav" }.products.map { it.id })
        // A trimmed query matches part of a name; groups left empty drop out.
        assertEquals(listOf("lulav"), CatalogLogic.groupByKind(products, " לולב ").map { it.kind })
        // A query that matches nothing gives an empty list rather than empty groups.
        assertEquals(emptyList<Any>(), CatalogLogic.groupByKind(products, "אין כזה"))
    }

    @Test
    fun aSetsComponentsAndTheCostSentFollowTheEditorsRules() {
        // Components must be non-empty, each with a quantity of at least 1 and no product listed
        // twice.
        assertTrue(CatalogLogic.componentsOk(listOf(ComponentLine("a", "a", 2), ComponentLine("b", "b", 1))))
        assertFalse(CatalogLogic.componentsOk(emptyList()))
        assertFalse(CatalogLogic.componentsOk(listOf(ComponentLine("a", "a", 0))))
        assertFalse(CatalogLogic.componentsOk(listOf(ComponentLine("a", "a", 1), ComponentLine("a", "a", 2))))
        // The cost is sent only by a manager and only when it differs from the value the editor
        // started with; otherwise null means it is left out.
        assertEquals(1800L, CatalogLogic.costPatch(isManager = true, seed = 1500, current = 1800))
        assertNull(CatalogLogic.costPatch(isManager = true, seed = 1500, current = 1500))
        assertNull(CatalogLogic.costPatch(isManager = false, seed = 1500, current = 1800))
    }
}
