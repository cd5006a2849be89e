/*
 * Pins down the pure rules that money, payment, set, date and id code must keep, using plain JUnit
 * asserts on fixed inputs with no app or device running. Each test feeds literal values to one
 * object and compares the exact result. A change to formatting, rounding or ordering in those
 * objects shows up here first.
 */
package il.co.elravio.amalim.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

/** The core rules that selling, stock and reports rest on. */
class CoreRulesTest {

    @Test
    fun moneyShowsShekelsAndParsesWhatACashierTypes() {
        // Amounts are whole agorot, a hundredth of a shekel. 4250 shows as 42.50, whole shekels
        // drop the decimals, thousands get a comma, and the minus goes before the shekel sign.
        assertEquals("\u20aa42", Money.display(4200))
        assertEquals("\u20aa42.50", Money.display(4250))
        assertEquals("-\u20aa5", Money.display(-500))
        assertEquals("\u20aa1,234", Money.display(123400))
        // Parsing trims spaces and the shekel sign and accepts one decimal digit. It returns null
        // for a third decimal digit or for anything that is not a number.
        assertEquals(4250L, Money.parseShekels(" \u20aa42.5 "))
        assertEquals(123400L, Money.parseShekels("1,234"))
        assertNull(Money.parseShekels("4.255"))
        assertNull(Money.parseShekels("abc"))
        assertEquals("42.50", Money.editText(4250))
        assertEquals("42", Money.editText(4200))
    }

    @Test
    fun cashOverTheTotalIsChangeAndOnlyTheDueCashIsRecorded() {
        // Card 3000 plus cash 10000 on a 10000 total is 3000 over. Cash can give change, so the
        // change is 3000 and only 7000 cash is recorded beside the card.
        val check = PaymentMath.check(
            10000,
            listOf(PayLine(1, PayMethod.Card, 3000), PayLine(2, PayMethod.Cash, 10000)),
            hasCustomer = false,
        )
        assertEquals(
            PayCheck.Ok(listOf(RecordedPayment(PayMethod.Card, 3000), RecordedPayment(PayMethod.Cash, 7000)), 3000),
            check,
        )
    }

    @Test
    fun paymentChecksBlockWhatCannotBeRecorded() {
        val total = 10000L
        assertEquals(PayCheck.NoMethod, PaymentMath.check(total, listOf(PayLine(1, null, null)), false))
        assertEquals(PayCheck.Incomplete, PaymentMath.check(total, listOf(PayLine(1, PayMethod.Card, 0)), false))
        // Here 6000 of 10000 leaves Missing(4000). A card row of 12000 is OverTotal, since only
        // cash turns an excess into change.
        assertEquals(PayCheck.Missing(4000), PaymentMath.check(total, listOf(PayLine(1, PayMethod.Bit, 6000)), false))
        assertEquals(PayCheck.OverTotal, PaymentMath.check(total, listOf(PayLine(1, PayMethod.Card, 12000)), false))
        val credit = listOf(PayLine(1, PayMethod.Credit, 10000))
        assertEquals(PayCheck.CreditNeedsCustomer, PaymentMath.check(total, credit, hasCustomer = false))
        assertTrue(PaymentMath.check(total, credit, hasCustomer = true) is PayCheck.Ok)
        // A deposit already paid counts toward the total.
        assertEquals(PayCheck.Ok(listOf(RecordedPayment(PayMethod.Cash, 7000)), 0),
            PaymentMath.check(total, listOf(PayLine(1, PayMethod.Cash, 7000)), false, alreadyPaid = 3000))
        // remaining takes the deposit and every row's amount off the total, and counts a null
        // amount as nothing: 10000 less 3000 less 5000 leaves 2000.
        assertEquals(2000L, PaymentMath.remaining(total, listOf(PayLine(1, PayMethod.Cash, 5000), PayLine(2, PayMethod.Card, null)), alreadyPaid = 3000))
    }

    @Test
    fun setsDeductTheirComponentsAndAreLimitedByTheScarcestOne() {
        val comps = listOf(SetComponent("set", "esrog", 1), SetComponent("set", "hadas", 3))
        // Two sets of one esrog and three hadas, plus one loose hadas, give -2 esrog and -6-1 = -7
        // hadas under sign -1. The set's own id is absent from the result map.
        assertEquals(
            mapOf("esrog" to -2, "hadas" to -7),
            SetMath.expand(listOf(QtyLine("set", 2), QtyLine("hadas", 1)), comps, sign = -1),
        )
        assertEquals(mapOf("esrog" to 1, "hadas" to 3), SetMath.expand(listOf(QtyLine("set", 1)), comps, sign = 1))
        val stock = mapOf("esrog" to 5, "hadas" to 7)
        // Five esrog would make five sets, but seven hadas make only two (7 / 3 rounded down), so
        // the scarcest component decides. Negative stock, or a product with no components, gives
        // zero.
        assertEquals(2, SetMath.availableSets("set", comps) { stock.getValue(it) })
        assertEquals(0, SetMath.availableSets("set", comps) { if (it == "esrog") -3 else 10 })
        assertEquals(0, SetMath.availableSets("plain", comps) { 10 })
    }

    @Test
    fun datesAreIsraelLocal() {
        // 22:30 UTC on 31 March is already 1 April in Israel (UTC+3 in summer time).
        assertEquals("01:30", Dates.time("2025-03-31T22:30:00Z"))
        assertEquals("1.4", Dates.dayMonth("2025-03-31T22:30:00Z"))
        assertEquals("1.4.2025", Dates.full("2025-03-31T22:30:00Z"))
        // A value with no time of day gives no time at all.
        assertNull(Dates.time("2025-04-01"))
        assertEquals("5.3.2025", Dates.full(LocalDate.of(2025, 3, 5)))
        // The current time must carry a +02:00 or +03:00 offset, the zone's two offsets.
        assertTrue(Dates.nowIso().matches(Regex("""\d{4}-\d\d-\d\dT.*[+-]0[23]:00""")))
    }

    @Test
    fun ulidsSortInTheOrderTheyWereMade() {
        // Two ids made at the same clock reading still rise. An earlier reading does not yield a
        // smaller id, so ids stay ordered even if the clock steps back.
        val a = Ulid.next(1_000)
        val b = Ulid.next(1_000)
        val c = Ulid.next(999)
        assertEquals(26, a.length)
        // Ids are 26 characters from a 32-symbol alphabet without I, L, O or U, so plain string
        // comparison orders them.
        assertTrue(a.all { it in "0123456789ABCDEFGHJKMNPQRSTVWXYZ" })
        assertTrue(a < b && b < c)
        assertTrue(Ulid.next(2_000) > c)
    }
}
