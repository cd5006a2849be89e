/*
 * Checks the preorder screens' pure state rules without running the app: reading pickup dates,
 * when the form may save, and what collecting owes and sends. The UI state classes are built
 * directly and varied with copy(). Each assert isolates one field's effect on canSave, check or
 * canCollect.
 */
package il.co.elravio.amalim.ui.preorders

import il.co.elravio.amalim.core.PayCheck
import il.co.elravio.amalim.core.PayLine
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.data.db.CustomerEntity
import il.co.elravio.amalim.ui.components.Load
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules issue 7's jobs rest on: pickup dates, deposit limits, the collect check. */
class PreorderRulesTest {

    /**
     * Two at 4500 make the 9000 total that the deposit and collect limits below are measured
     * against.
     */
    private val line = EditLine("p1", "אתרוג", qty = 2, unitPrice = 4500, priceSeed = 5000)

    @Test
    fun pickupDatesReadDayMonthAndAnOptionalYear() {
        val today = LocalDate.of(2026, 6, 8)
        fun iso(text: String) = PickupDate.toIso(text, today)
        // Without a year: the coming one, today included.
        assertEquals("2026-06-08", iso("8.6"))
        // A day and month already past this year roll to next year. A two-digit year is read as
        // 20xx even when that is past, and a four-digit year is taken as written.
        assertEquals("2027-06-07", iso("7/6"))
        assertEquals("2026-06-07", iso(" 7.6.26 "))
        assertEquals("2031-06-07", iso("7-6-2031"))
        // These are rejected: a day the month does not have, a day with no month, and a one-digit
        // year.
        assertNull(iso("31.2"))
        assertNull(iso("7"))
        assertNull(iso("7.6.2"))
        // An empty field is valid, so a preorder may have no pickup date. A trailing separator
        // with no month is not valid.
        assertTrue(PickupDate.isValid("", today))
        assertFalse(PickupDate.isValid("7.", today))
        // editText writes day.month.four-digit-year, and reading that back gives the same date.
        assertEquals("7.6.2030", PickupDate.editText("2030-06-07"))
        assertEquals(iso("7.6.30"), PickupDate.toIso(PickupDate.editText("2030-06-07"), today))
    }

    @Test
    fun aNewPreorderSavesWithACustomerCompleteLinesAValidDateAndADepositNotAboveTheTotal() {
        val ready = PreorderEditUi(isEdit = false, load = Load.Ready(Unit), customer = CustomerEntity("c1", "דנה", null, null),
            lines = listOf(line))
        assertTrue(ready.canSave)
        // A deposit equal to the 9000 total may save, but one agora more may not. An amount with
        // no method blocks saving, and so does a method with no amount.
        assertTrue(ready.copy(depositAmount = 9000, depositMethod = PayMethod.Cash).canSave)
        assertFalse(ready.copy(depositAmount = 9001, depositMethod = PayMethod.Cash).canSave)
        assertFalse(ready.copy(depositAmount = 1000).canSave)
        assertFalse(ready.copy(depositMethod = PayMethod.Bit).canSave)
        assertFalse(ready.copy(customer = null).canSave)
        assertFalse(ready.copy(lines = listOf(line.copy(unitPrice = null))).canSave)
        assertFalse(ready.copy(lines = emptyList()).canSave)
        assertFalse(ready.copy(pickupText = "32.1").canSave)
        // editable false blocks saving even when every other field passes.
        assertFalse(ready.copy(editable = false).canSave)
    }

    @Test
    fun collectPaysTheBalanceAfterTheDepositAndSendsExactlyIt() {
        val base = PreorderCollectUi(load = Load.Loading, lines = listOf(line), depositTotal = 2000)
        fun rows(vararg l: PayLine) = base.copy(payRows = l.map { PayRow(it) })
        // due is the lines' 9000 less the 2000 deposit. With no pay rows there is no method yet.
        assertEquals(7000, base.due)
        assertEquals(PayCheck.NoMethod, base.check)
        // 5000 cash leaves 2000 missing. 8000 by card is over the balance, since card gives no
        // change.
        assertEquals(PayCheck.Missing(2000), rows(PayLine(1, PayMethod.Cash, 5000)).check)
        assertEquals(PayCheck.OverTotal, rows(PayLine(1, PayMethod.Card, 8000)).check)
        // Cash over the balance is change; the request carries the balance exactly.
        val split = rows(PayLine(1, PayMethod.Card, 3000), PayLine(2, PayMethod.Cash, 5000))
        assertTrue(split.canCollect)
        assertEquals(1000L, (split.check as PayCheck.Ok).change)
        // The blank note becomes null. A check that is not Ok yields no request at all.
        val request = CollectMapping.buildRequest("sale-1", split.lines, split.check, "  ")!!
        assertEquals(listOf("card" to 3000L, "cash" to 4000L), request.payments.map { it.method to it.amount })
        assertNull(request.note)
        assertNull(CollectMapping.buildRequest("sale-1", split.lines, base.check, null))
        // A deposit covering everything needs no payment row; one above the total blocks.
        assertTrue(base.copy(depositTotal = 9000).canCollect)
        assertFalse(base.copy(depositTotal = 9500).canCollect)
        assertFalse(split.copy(collectable = false).canCollect)
    }
}
