/*
 * Checks the pure rules behind receiving goods, paying a supplier and the supplier screens, with
 * no UI or backend involved. It covers PurchaseMath's operations on a list of draft lines, the
 * canSubmit, canVoid, canSaveEdit and canCreate flags of the screen state classes, the naming of
 * stock warnings, and how purchaseErrorRes turns failures into string resources. Each state is
 * built directly and then copied with one field changed, so every test shows that a single
 * condition on its own blocks the action.
 */
package il.co.elravio.amalim.ui.suppliers

import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.data.api.ApiException
import il.co.elravio.amalim.data.api.PurchaseLineInput
import il.co.elravio.amalim.data.api.StockWarning
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules receiving goods, paying a supplier and the manager's supplier actions rest on. */
class PurchaseRulesTest {

    /**
     * The code doubles as the message, which is empty when the code is null, and retryable is
     * always false, so the cases below differ only in status and code.
     */
    private fun api(status: Int, code: String?) = ApiException(status, code, code ?: "", retryable = false)

    @Test
    fun aReceiptTotalsItsPricedLinesAndIsSentOnlyWhenEveryLineIsPriced() {
        // The first add of a product starts its line at quantity 1 with the given cost.
        var lines = PurchaseMath.add(emptyList(), "esrog", "אתרוג", 2500)
        lines = PurchaseMath.add(lines, "hadas", "הדס", null)
        // Picking a product again bumps its line; quantity never drops below 1.
        lines = PurchaseMath.add(lines, "esrog", "אתרוג", 9999)
        // The esrog line is at quantity 2 and still costs 2500, not the 9999 passed on the second
        // pick, so picking a product again never replaces a cost already set; hadas keeps its null
        // cost.
        assertEquals(listOf(2 to 2500L, 1 to null), lines.map { it.qty to it.unitCost })
        // The result is only inspected here, and lines keeps its quantities; asking for 0 leaves
        // the hadas line at 1.
        assertEquals(1, PurchaseMath.setQty(lines, "hadas", 0).last().qty)
        // An unpriced line adds nothing to the total, shows no line total and blocks the receipt.
        assertEquals(5000L, PurchaseMath.total(lines))
        assertNull(lines.last().lineTotal)
        assertFalse(PurchaseMath.canSubmit(lines))
        // A cost of 0 counts as priced; only null blocks the receipt.
        lines = PurchaseMath.setCost(lines, "hadas", 0)
        assertTrue(PurchaseMath.canSubmit(lines))
        assertFalse(PurchaseMath.canSubmit(emptyList()))
        // Lines map to productId, qty and unitCost in their list order.
        assertEquals(listOf(PurchaseLineInput("esrog", 2, 2500), PurchaseLineInput("hadas", 1, 0)), PurchaseMath.toInputs(lines))
        assertEquals(listOf("hadas"), PurchaseMath.remove(lines, "esrog").map { it.productId })
        // The screen also needs a supplier, a branch, the network and no request in flight.
        val ui = PurchaseNewUi(supplierId = "s1", branchId = "b1", lines = lines)
        assertTrue(ui.canSubmit)
        assertEquals(5000L, ui.total)
        // Each copy changes one field of a state that can submit, so each missing condition blocks
        // on its own.
        listOf(ui.copy(supplierId = null), ui.copy(branchId = null), ui.copy(online = false), ui.copy(busy = true))
            .forEach { assertFalse(it.canSubmit) }
    }

    @Test
    fun warningsNameTheProductFromTheReceiptThenTheCatalogThenItsId() {
        // The receipt's name wins even though the catalog map gives esrog another name; gone is in
        // neither, so its id is shown; the quantities pass through unchanged.
        val lines = listOf(PurchaseDraftLine("esrog", "אתרוג", 2, 2500))
        val warnings = listOf(StockWarning("esrog", -1), StockWarning("hadas", -4), StockWarning("gone", -2))
        assertEquals(
            listOf(ReceiveWarning("אתרוג", -1), ReceiveWarning("הדס", -4), ReceiveWarning("gone", -2)),
            PurchaseMath.warningsOf(warnings, lines, mapOf("hadas" to "הדס", "esrog" to "other")),
        )
    }

    @Test
    fun receiptErrorsMapToTheirOwnMessagesAndTheRestToTheCommonOnes() {
        // Only these three codes have their own messages; name_required under 422 falls to the
        // validation message, 404 to not found, an IOException to the network message and anything
        // else to the generic one.
        assertEquals(R.string.sup_error_set, purchaseErrorRes(api(422, "set_not_purchasable")))
        assertEquals(R.string.sup_error_inactive, purchaseErrorRes(api(422, "inactive_product")))
        assertEquals(R.string.sup_error_already_voided, purchaseErrorRes(api(409, "already_voided")))
        assertEquals(R.string.error_validation, purchaseErrorRes(api(422, "name_required")))
        assertEquals(R.string.error_not_found, purchaseErrorRes(api(404, "not_found")))
        assertEquals(R.string.error_network, purchaseErrorRes(IOException("down")))
        assertEquals(R.string.error_generic, purchaseErrorRes(IllegalStateException()))
    }

    @Test
    fun paymentsVoidsEditsAndNewSuppliersWaitForTheirRequiredFields() {
        // Paying needs a positive amount, a method, the network and no request in flight; zero,
        // negative and null amounts are all refused.
        val pay = SupplierPayUi(isManager = true, amount = 4000, method = PayMethod.Cash)
        assertTrue(pay.canSubmit)
        listOf(pay.copy(amount = null), pay.copy(amount = 0), pay.copy(amount = -100), pay.copy(method = null),
            pay.copy(online = false), pay.copy(busy = true)).forEach { assertFalse(it.canSubmit) }
        // Text made only of spaces counts as empty, both for the void reason and for the edited
        // name.
        val detail = SupplierUi(isManager = true, name = "פרדס כהן", voidReason = "  ", editName = " ")
        assertFalse(detail.canVoid)
        assertFalse(detail.canSaveEdit)
        assertTrue(detail.copy(voidReason = "פגום", editName = "כהן").let { it.canVoid && it.canSaveEdit })
        // A void already in flight blocks a second one, even when a reason is given.
        assertFalse(detail.copy(voidReason = "פגום", voidBusy = true).canVoid)
        // With nothing cached, a fetch that found nothing is "not found"; one that failed offers a retry.
        val unknown = SupplierUi(liveTried = true)
        assertTrue(unknown.notFound && !unknown.loadFailed)
        assertTrue(unknown.copy(liveErrorRes = R.string.error_network).let { it.loadFailed && !it.notFound })
        // A draft name of spaces only can't create a supplier.
        assertFalse(SuppliersUi(draftName = "   ").canCreate)
        assertTrue(SuppliersUi(draftName = "חוות לוי").canCreate)
    }
}
