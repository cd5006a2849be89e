package il.co.elravio.amalim.ui.sale

import il.co.elravio.amalim.core.PayCheck
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.core.RecordedPayment
import il.co.elravio.amalim.data.db.CustomerEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the sale flow rests on: cart pricing, pay lines and the check. */
class SaleRulesTest {

    private val cart = CartMath.add(CartMath.add(emptyList(), "esrog", "אתרוג", 5000, false), "esrog", "אתרוג", 5000, false)

    @Test
    fun theDiscountIsTheGapBelowListPriceAndABadPriceBlocksCheckout() {
        assertEquals(listOf(2 to 5000L), cart.map { it.qty to it.unitPrice })
        val cheaper = CartMath.setPrice(cart, "esrog", 4500)
        assertEquals(9000L to 1000L, CartMath.total(cheaper) to CartMath.discountTotal(cheaper))
        // Above list price is no surcharge; zero and empty prices can't be paid.
        assertEquals(0L, CartMath.discountTotal(CartMath.setPrice(cart, "esrog", 6000)))
        assertFalse(CartMath.canCheckout(CartMath.setPrice(cart, "esrog", 0)))
        assertFalse(CartMath.canCheckout(CartMath.setPrice(cart, "esrog", null)))
        assertTrue(CartMath.setQty(cheaper, "esrog", 0).isEmpty())
    }

    @Test
    fun payLinesSeedWhatTheOthersLeaveAndTheCheckSaysWhatIsMissing() {
        var ui = SaleUi(lines = CartMath.setPrice(cart, "esrog", 4500))
        assertEquals(PayCheck.NoMethod, ui.payCheck)
        ui = ui.copy(payLines = PayLinesMath.selectMethod(ui.total, ui.payLines, 1, PayMethod.Card))
        assertEquals(9000L, ui.payLines.single().amount)
        ui = ui.copy(payLines = PayLinesMath.setAmount(ui.payLines, 1, 5000))
        assertEquals(PayCheck.Missing(4000), ui.payCheck)
        ui = ui.copy(payLines = PayLinesMath.add(ui.payLines))
        ui = ui.copy(payLines = PayLinesMath.selectMethod(ui.total, ui.payLines, 2, PayMethod.Cash))
        assertEquals(4000L, ui.payLines[1].amount)
        // Cash tendered over the total is change; only what is due is recorded.
        ui = ui.copy(payLines = PayLinesMath.setAmount(ui.payLines, 2, 5000))
        assertEquals(PayCheck.Ok(listOf(RecordedPayment(PayMethod.Card, 5000), RecordedPayment(PayMethod.Cash, 4000)), 1000), ui.payCheck)
        // A line that has an amount keeps it when its method changes; one with nothing left stays empty.
        ui = ui.copy(payLines = PayLinesMath.selectMethod(ui.total, ui.payLines, 1, PayMethod.Credit))
        assertEquals(5000L, ui.payLines[0].amount)
        assertEquals(PayCheck.CreditNeedsCustomer, ui.payCheck)
        assertTrue(ui.copy(customer = CustomerEntity("c1", "משה", null, null)).payCheck is PayCheck.Ok)
        ui = ui.copy(payLines = PayLinesMath.selectMethod(ui.total, PayLinesMath.add(ui.payLines), 3, PayMethod.Bit))
        assertNull(ui.payLines[2].amount)
        assertEquals(PayLinesMath.initial(), PayLinesMath.remove(PayLinesMath.remove(PayLinesMath.initial(), 1), 1))
    }
}
