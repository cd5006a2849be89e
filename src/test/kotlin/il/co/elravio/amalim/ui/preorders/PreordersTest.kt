/*
 * Runs the app end to end for preorders: the status-filtered list with search, the form that
 * creates and edits a preorder, the detail with deposits, ready marking and cancelling, and
 * collection into a sale. Each test seeds products, stock, customers and preorders through the app
 * graph's api at the seed branch. It then drives the screens and reads the backend back. Some
 * steps change the backend behind an open screen to check that the screen shows the refusal. Stock
 * is read as on-hand and reserved pairs, which shows how preorders reserve and collection deducts.
 */
package il.co.elravio.amalim.ui.preorders

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import il.co.elravio.amalim.AppTest
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.data.api.AdjustLine
import il.co.elravio.amalim.data.api.AdjustRequest
import il.co.elravio.amalim.data.api.CancelPreorderRequest
import il.co.elravio.amalim.data.api.CustomerDto
import il.co.elravio.amalim.data.api.CustomerUpsertRequest
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.data.api.PreorderRequest
import il.co.elravio.amalim.data.api.ProductCreateRequest
import il.co.elravio.amalim.data.api.ProductDto
import il.co.elravio.amalim.data.api.SaleLineInput
import il.co.elravio.amalim.stubs.SEED_BRANCH_ID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 7, jobs 1–4: the preorders list, the preorder form, its detail and its collection. */
class PreordersTest : AppTest() {

    /**
     * Creates an esrog-kind product and sets its stock with a count adjustment at the seed branch,
     * so a test starts from a known quantity.
     */
    private fun product(name: String, price: Long, stock: Int): ProductDto = onApp {
        val p = graph.api.createProduct(ProductCreateRequest(kind = "esrog", name = name, recommendedPrice = price)).product
        graph.api.adjust(AdjustRequest(SEED_BRANCH_ID, "count", lines = listOf(AdjustLine(p.id, newQty = stock))))
        p
    }

    private fun customer(name: String): CustomerDto =
        onApp { graph.api.createCustomer(CustomerUpsertRequest(name)).customer }

    /**
     * Each line is priced at the product's recommended price. A deposit, when given, is cash.
     */
    private fun preorder(c: CustomerDto, p: ProductDto, qty: Int, deposit: Long? = null): PreorderDto = onApp {
        graph.api.createPreorder(PreorderRequest(SEED_BRANCH_ID, c.id, lines = listOf(SaleLineInput(p.id, qty, p.recommendedPrice)),
            deposit = deposit?.let { PaymentInput("cash", it) })).preorder
    }

    private fun remote(id: String) = onApp { graph.api.preorder(id).preorder }

    /**
     * Returns the product's on-hand quantity paired with its reserved quantity, read from the
     * backend.
     */
    private fun stockOf(productId: String) =
        onApp { graph.api.stock(SEED_BRANCH_ID) }.rows.single { it.productId == productId }.let { it.qty to it.reserved }

    /**
     * Fires the OnClick action directly instead of a touch, so the node's place on screen does not
     * matter.
     */
    private fun SemanticsNodeInteraction.performSemanticsClick() = performSemanticsAction(SemanticsActions.OnClick)

    private fun back() = compose.onNodeWithContentDescription(str(R.string.common_back)).performSemanticsClick()

    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /** Opens the preorders list from home, once the catalog holds what the backend was given. */
    private fun openPreorders() {
        onApp { graph.catalog.refresh() }
        openHome()
        click(str(R.string.home_quick_preorders))
        waitForText(str(R.string.preorders_new))
    }

    @Test
    fun theListFiltersByStatusChipAndSearchAndOpensARowOrANewPreorder() {
        login()
        val esrog = product("אתרוג מהודר", 5000, 10)
        preorder(customer("דנה לוי"), esrog, 1)
        preorder(customer("דניאל"), esrog, 1)
        val ready = preorder(customer("יוסי"), esrog, 1)
        // Two preorders stay open, one is marked ready and one is cancelled, so each chip but
        // collected has rows.
        val cancelled = preorder(customer("רון"), esrog, 1)
        onApp {
            graph.api.markReady(ready.id)
            graph.api.cancelPreorder(cancelled.id, CancelPreorderRequest("טעות", false))
        }
        openPreorders()
        waitForText("דנה לוי")
        // The list opens on the open filter, so the ready and cancelled customers are hidden.
        assertTrue(gone("יוסי") && gone("רון"))
        click(str(R.string.preorders_filter_ready))
        waitForText("יוסי")
        assertTrue(gone("דנה לוי"))
        click(str(R.string.preorders_filter_cancelled))
        waitForText("רון")
        // Nothing has been collected, so that chip shows the empty state.
        click(str(R.string.preorders_filter_collected))
        waitForText(str(R.string.preorders_empty_title))
        click(str(R.string.preorders_filter_open))
        waitForText("דניאל")
        // Back on open, a partial customer name in search drops the other open row.
        compose.onNode(hasSetTextAction()).performTextInput("דנה")
        compose.waitUntil(10_000) { gone("דניאל") }
        click("דנה לוי", substring = true)
        // The mark-ready button shows that the row opened that preorder's detail.
        waitForText(str(R.string.preorder_mark_ready))
        back()
        click(str(R.string.preorders_new))
        waitForText(str(R.string.preorder_edit_title_new))
    }

    @Test
    fun theFormCreatesACustomerAndAPreorderWithADepositThenEditsItWhileOpen() {
        login()
        // Only one unit is in stock. Asking for two raises a warning, but the save below still
        // goes through.
        val esrog = product("אתרוג מהודר", 5000, 1)
        val dana = customer("דנה")
        openPreorders()
        click(str(R.string.preorders_new))
        // A customer created from the form comes back to it.
        click(str(R.string.preorder_edit_customer_pick))
        click(str(R.string.common_add))
        waitForText(str(R.string.customer_edit_save_new))
        compose.onNodeWithText(str(R.string.customer_edit_name)).performTextInput("שרה")
        click(str(R.string.customer_edit_save_new))
        waitForText(str(R.string.preorder_edit_customer_change))
        waitForText("שרה")
        // A line from the stock picker; two of the one in stock warn.
        click(str(R.string.preorder_edit_add_line))
        click("אתרוג מהודר")
        waitForText(str(R.string.preorder_edit_unit_price))
        click("+")
        waitForText(str(R.string.preorder_edit_qty_over_available, 1))
        // 45 shekels makes 4500 a unit, 9000 for the two.
        compose.onNodeWithText(str(R.string.preorder_edit_unit_price)).performTextReplacement("45")
        waitForText(Money.display(9000))
        // A two-digit year, stored below as a full ISO date.
        compose.onNodeWithText(str(R.string.preorder_edit_pickup)).performTextInput("7.6.30")
        compose.onNodeWithText(str(R.string.common_note)).performTextInput("עטיפה")
        // The deposit may not be above the total.
        compose.onNodeWithText(str(R.string.preorder_edit_deposit_amount)).performTextInput("100")
        click(str(R.string.pay_method_bit))
        waitForText(str(R.string.preorder_edit_deposit_exceeds))
        compose.onNodeWithText(str(R.string.preorder_edit_save_new)).assertIsNotEnabled()
        compose.onNodeWithText(str(R.string.preorder_edit_deposit_amount)).performTextReplacement("20")
        // Turning the device keeps the deposit in its field.
        recreate()
        waitForText(str(R.string.preorder_edit_deposit_amount))
        compose.onNodeWithText(str(R.string.preorder_edit_deposit_amount)).assert(hasText("20"))
        // Saving opens the new preorder's detail, recognised by its mark-ready button.
        click(str(R.string.preorder_edit_save_new))
        waitForText(str(R.string.preorder_mark_ready))
        val po = onApp { graph.api.preorders(SEED_BRANCH_ID, null, null) }.preorders.single()
        assertEquals("שרה", po.customer?.name)
        assertEquals(listOf(Triple(esrog.id, 2, 4500L)), po.lines.map { Triple(it.productId, it.qty, it.unitPrice) })
        assertEquals("2030-06-07" to "עטיפה", po.pickupDate to po.note)
        assertEquals(listOf("bit" to 2000L), po.payments.map { it.method to it.amount })
        // On-hand stays 1 while 2 are reserved: the preorder reserves without deducting, even
        // beyond what is on hand.
        assertEquals(1 to 2, stockOf(esrog.id))
        // Edit while open: another customer picked, one more, saved back to the same preorder.
        click(str(R.string.preorder_edit))
        waitForText(str(R.string.preorder_edit_title_edit))
        // Tapping the current customer reopens the picker, and picking another replaces it.
        click("שרה")
        click(dana.name)
        compose.waitUntil(10_000) { gone("שרה") }
        click("+")
        click(str(R.string.preorder_edit_save_edit))
        waitForText(str(R.string.preorder_mark_ready))
        assertEquals(dana.id to listOf(3), remote(po.id).let { it.customerId to it.lines.map { l -> l.qty } })
        // The reservation follows the edited quantity from 2 to 3.
        assertEquals(1 to 3, stockOf(esrog.id))
        // The new preorder replaced the form, so back leads to the list.
        back()
        waitForText(str(R.string.preorders_filter_open))
    }

    @Test
    fun theFormAndCollectShowTheBackendsRefusals() {
        login()
        val esrog = product("אתרוג מהודר", 5000, 5)
        val po = preorder(customer("דנה"), esrog, 1)
        openPreorders()
        click("דנה")
        click(str(R.string.preorder_edit))
        waitForText(str(R.string.preorder_edit_title_edit))
        // Marked ready elsewhere meanwhile: the edit is refused.
        onApp { graph.api.markReady(po.id) }
        click(str(R.string.preorder_edit_save_edit))
        waitForText(str(R.string.preorder_edit_not_open))
        // Back leads to the detail, now ready, which offers collect.
        back()
        click(str(R.string.preorder_collect))
        click(str(R.string.pay_method_cash))
        // A deposit taken elsewhere meanwhile: the payments no longer match the balance.
        onApp { graph.api.addDeposit(po.id, PaymentInput("cash", 1000)) }
        click(str(R.string.preorder_collect_action))
        waitForText(str(R.string.preorder_collect_error_mismatch))
        // The refused collect leaves the preorder ready with no sale attached.
        assertEquals("ready" to null, remote(po.id).let { it.status to it.saleId })
    }

    @Test
    fun theDetailTakesADepositUpToTheBalanceMarksReadyAndCancelsWithARefund() {
        login()
        val esrog = product("אתרוג מהודר", 5000, 5)
        // Two at 5000 with a 2000 cash deposit leave a balance of 8000.
        val po = preorder(customer("דנה"), esrog, 2, deposit = 2000)
        openPreorders()
        click("דנה")
        waitForText(str(R.string.preorder_status_step_ready))
        waitForText(Money.display(8000))
        click(str(R.string.preorder_add_deposit))
        compose.onNodeWithText(str(R.string.preorder_deposit_dialog_amount)).performTextInput("90")
        // 90 shekels is above the 8000 balance. The credit method is disabled in the deposit
        // dialog.
        waitForText(str(R.string.preorder_error_deposit_exceeds))
        compose.onNodeWithText(str(R.string.pay_method_credit)).assertIsNotEnabled()
        compose.onNodeWithText(str(R.string.preorder_deposit_dialog_amount)).performTextReplacement("30")
        // 30 shekels by card brings the balance to 5000, and the backend lists both payments in
        // that order.
        click(str(R.string.pay_method_card))
        click(str(R.string.preorder_deposit_dialog_ok))
        waitForText(Money.display(5000))
        assertEquals(listOf("cash" to 2000L, "card" to 3000L), remote(po.id).payments.map { it.method to it.amount })
        click(str(R.string.preorder_mark_ready))
        waitForText(str(R.string.preorder_collect))
        assertEquals("ready", remote(po.id).status)
        // Only an open preorder can be edited.
        assertTrue(gone(str(R.string.preorder_edit)))
        // A real touch, at the end of the scrolled detail: it lies above the bottom bar.
        compose.onNodeWithText(str(R.string.preorder_cancel)).performScrollTo().performClick()
        compose.onNodeWithText(str(R.string.preorder_cancel_dialog_reason)).performTextInput("הלקוח ביטל")
        click(str(R.string.preorder_cancel_dialog_ok))
        waitForText(str(R.string.preorder_cancelled_banner, "הלקוח ביטל"))
        // Each payment comes back as a refund of the same amount made negative. Releasing the
        // reservation leaves 5 on hand and none reserved.
        val cancelled = remote(po.id)
        assertEquals("cancelled", cancelled.status)
        assertEquals(listOf(-2000L, -3000L), cancelled.payments.filter { it.kind == "refund" }.map { it.amount })
        assertEquals(5 to 0, stockOf(esrog.id))
    }

    @Test
    fun collectAdjustsTheLinesPaysTheBalanceOverSplitRowsAndOpensTheSale() {
        login()
        val esrog = product("אתרוג מהודר", 5000, 5)
        val po = preorder(customer("דנה"), esrog, 2, deposit = 2000)
        // Marked ready through the api, so the list shows it only under the ready chip.
        onApp { graph.api.markReady(po.id) }
        openPreorders()
        click(str(R.string.preorders_filter_ready))
        click("דנה")
        click(str(R.string.preorder_collect))
        waitForText(str(R.string.preorder_collect_title))
        // Three at 45: 13500, less the 2000 deposit.
        click("+")
        compose.onNodeWithText(str(R.string.preorder_edit_unit_price)).performTextReplacement("45")
        waitForText(Money.display(11500))
        click(str(R.string.pay_method_cash))
        // Splitting adds a second row. The first row set to 50 shekels leaves 6500 missing from
        // the 11500 balance.
        click(str(R.string.preorder_collect_split))
        compose.onAllNodesWithText(str(R.string.preorder_collect_amount))[0].performTextReplacement("50")
        waitForText(str(R.string.preorder_collect_missing, Money.display(6500)))
        // Index 1 takes the second node labelled card, which the test uses as the new row's
        // method.
        compose.onAllNodesWithText(str(R.string.pay_method_card))[1].performSemanticsClick()
        compose.onNodeWithText(str(R.string.common_note)).performTextInput("נמסר")
        // Collecting opens the created sale's detail screen.
        click(str(R.string.preorder_collect_action))
        waitForText(str(R.string.sales_detail_title))
        val collected = remote(po.id)
        assertEquals("collected", collected.status)
        val sale = onApp { graph.api.sale(collected.saleId!!) }.sale
        assertEquals(listOf(3 to 4500L), sale.lines.map { it.qty to it.unitPrice })
        // The sale carries the deposit as a cash payment beside the two new rows. Sorting by
        // amount keeps the assert independent of payment order.
        assertEquals(listOf("cash" to 2000L, "cash" to 5000L, "card" to 6500L), sale.payments.map { it.method to it.amount }.sortedBy { it.second })
        assertEquals("נמסר", sale.note)
        // Three sold out of five leave two on hand, and collecting clears the reservation.
        assertEquals(2 to 0, stockOf(esrog.id))
        // Back on the collected preorder, it links to its sale.
        back()
        // A collected preorder's detail offers a link to its sale.
        click(str(R.string.preorder_to_sale))
        waitForText(str(R.string.sales_detail_title))
    }
}
