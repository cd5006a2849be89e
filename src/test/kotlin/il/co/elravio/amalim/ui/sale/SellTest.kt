/*
 * Drives the sale screens end to end against a stub backend that tests stop and restart on the
 * same port to simulate outages. Helpers seed state straight through the API and read back backend
 * stock, today's backend sales, the local pending stock delta and each sale's outbox row. Each
 * test signs in, seeds data, refreshes the catalog and only then opens home, so the screens see
 * the seeded products. Sales move through the outbox as the stub and the online flag are toggled.
 * Assertions check both the screen and what the backend and local database hold.
 */
package il.co.elravio.amalim.ui.sale

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import il.co.elravio.amalim.AppTest
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.core.Ulid
import il.co.elravio.amalim.data.api.AdjustLine
import il.co.elravio.amalim.data.api.AdjustRequest
import il.co.elravio.amalim.data.api.CustomerUpsertRequest
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.ProductCreateRequest
import il.co.elravio.amalim.data.api.ProductDto
import il.co.elravio.amalim.data.api.SaleLineInput
import il.co.elravio.amalim.data.api.SaleRequest
import il.co.elravio.amalim.data.db.ProductEntity
import il.co.elravio.amalim.data.db.StockLevelEntity
import il.co.elravio.amalim.data.repo.SaleDraft
import il.co.elravio.amalim.stubs.SEED_BRANCH_ID
import il.co.elravio.amalim.stubs.SEED_MANAGER_DISPLAY_NAME
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test

/** Issue 5: the sale flow, the sales log, the sale detail with void and the outbox screen. */
class SellTest : AppTest() {

    /** A product on the backend with [qty] in stock at the seed branch. */
    private fun product(name: String, price: Long, qty: Int): ProductDto = onApp {
        val p = graph.api.createProduct(ProductCreateRequest(kind = "esrog", name = name, recommendedPrice = price)).product
        // A count adjustment gives the new product exactly qty at the seed branch, and the tests'
        // stock arithmetic starts from it.
        graph.api.adjust(AdjustRequest(SEED_BRANCH_ID, "count", lines = listOf(AdjustLine(p.id, newQty = qty))))
        p
    }

    /**
     * single fails the test if the seed branch has no row, or several, for the product.
     */
    private fun backendQty(productId: String): Int =
        onApp { graph.api.stock(SEED_BRANCH_ID) }.rows.single { it.productId == productId }.qty

    private fun backendSales() = onApp { graph.api.sales(SEED_BRANCH_ID, Dates.isoDate(Dates.today())) }.sales

    /**
     * Gives the local catalog's stock change from sales still in the outbox. It is negative by the
     * queued quantity and back to 0 once they are delivered or discarded.
     */
    private fun pendingDelta(productId: String): Int =
        onApp { graph.catalog.stockRowsOnce(SEED_BRANCH_ID) }.single { it.product.id == productId }.pendingDelta

    /**
     * null means the outbox has no row for the sale, which the tests read as delivered or
     * discarded.
     */
    private fun queuedState(id: String): String? = onApp { graph.sales.queuedRow(id).first() }?.state

    /** A sale delivered straight to the backend, as another device would. */
    private fun soldElsewhere(productId: String, qty: Int, price: Long) = onApp {
        // Goes to the API directly, bypassing the outbox, with a new client id and a card payment
        // of the full amount. It returns the backend's sale.
        graph.api.createSale(SaleRequest(Ulid.next(), SEED_BRANCH_ID, soldAt = Dates.nowIso(),
            lines = listOf(SaleLineInput(productId, qty, price)), payments = listOf(PaymentInput("card", qty * price))))
    }.sale

    /**
     * The cash payment is the exact sum of qty times unit price, so the draft balances. Its
     * summary is the text the sales log later shows for it.
     */
    private fun draft(vararg lines: SaleLineInput) = SaleDraft(
        clientSaleId = Ulid.next(), branchId = SEED_BRANCH_ID, customerId = null, lines = lines.toList(),
        payments = listOf(PaymentInput("cash", lines.sumOf { it.qty * it.unitPrice })), note = null, summary = "מכירה בתור",
    )

    private fun type(label: String, text: String) {
        waitForText(label)
        // Clears before typing so the text replaces what the field already holds, such as the
        // current unit price.
        compose.onAllNodesWithText(label)[0].performTextClearance()
        compose.onAllNodesWithText(label)[0].performTextInput(text)
        // Waiting for idle lets the typed text reach the state before the next step reads the
        // screen.
        compose.waitForIdle()
    }

    /** Scrolls the screen's list until a node showing [text] is composed. */
    private fun scrollTo(text: String) {
        // Only the first scrollable node on the screen is scrolled.
        compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToNode(hasText(text))
    }

    /**
     * Returns the last node with the text, which is the newest when a label repeats, as on a
     * second pay line. It needs at least one such node.
     */
    private fun last(text: String) = compose.onAllNodesWithText(text).let { it[it.fetchSemanticsNodes().size - 1] }

    @Test
    fun aSaleWithANewCustomerADiscountAndSplitPaymentIsQueuedThenDeliveredAndLowersStock() {
        login()
        val esrog = product("אתרוג מהודר", 5000, 5)
        product("לולב", 2000, 5)
        // Refreshing lets the local catalog hold both products before the new-sale screen lists
        // them.
        onApp { graph.catalog.refresh() }
        openHome()
        click(str(R.string.home_new_sale))
        click("אתרוג מהודר")
        click("לולב")
        // Two items at 5000 and 2000 hundredths make 7000.
        click(str(R.string.sale_items_summary, 2, Money.display(7000)))
        // Cart: one more esrog, the lulav taken out.
        click("+")
        scrollTo("לולב")
        // The lulav line comes after the esrog in the cart, so its remove button is the last one.
        compose.onAllNodesWithContentDescription(str(R.string.sale_remove_line)).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("לולב").fetchSemanticsNodes().isEmpty() }
        // Cart: the unit price goes down to 45 ₪, a discount of 10 ₪ on the two.
        click(str(R.string.sale_edit_price))
        // 45 typed is 4500 in hundredths, and two units at 5000−4500 make the 1000 discount
        // awaited below.
        type(str(R.string.sale_unit_price), "45")
        compose.onNodeWithContentDescription(str(R.string.sale_done_editing)).performClick()
        waitForText(str(R.string.sale_line_discount, Money.display(1000)))
        // A new customer, made through the customer form, comes back attached.
        scrollTo(str(R.string.sale_customer_add))
        click(str(R.string.sale_customer_add))
        click(str(R.string.common_add))
        type(str(R.string.customer_edit_name), "משה כהן")
        click(str(R.string.customer_edit_save_new))
        // Waits for the customer's clear button as the sign that the new customer is attached to
        // the sale.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(str(R.string.sale_customer_clear)).fetchSemanticsNodes().isNotEmpty() }
        scrollTo(str(R.string.sale_note_label))
        type(str(R.string.sale_note_label), "לשבת")
        click(str(R.string.sale_to_pay))
        // Pay: 50 ₪ by card, the 40 ₪ left seeded in cash and tendered as 50 ₪: 10 ₪ change.
        click(str(R.string.pay_method_card))
        // 5000 on card of the 9000 total leaves the 4000 that the button reports missing.
        type(str(R.string.sale_pay_amount), "50")
        waitForText(str(R.string.sale_btn_missing, Money.display(4000)))
        scrollTo(str(R.string.sale_pay_split))
        // Adds a second pay line; choosing cash on it seeds the 4000 the card leaves.
        click(str(R.string.sale_pay_split))
        scrollTo(str(R.string.sale_pay_split))
        // The new line's cash chip is the last node with that label.
        last(str(R.string.pay_method_cash)).performSemanticsAction(SemanticsActions.OnClick)
        waitForText(str(R.string.sale_btn_complete))
        // Focusing first makes the replacement go into the second line's amount field.
        last(str(R.string.sale_pay_amount)).performSemanticsAction(SemanticsActions.RequestFocus)
        compose.waitForIdle()
        // 5000 tendered against 4000 due gives 1000 change.
        last(str(R.string.sale_pay_amount)).performTextReplacement("50")
        scrollTo(str(R.string.sale_total))
        waitForText(str(R.string.sale_pay_change, Money.display(1000)))
        // Completed offline: queued with its stock deltas, and the Done stage says it waits.
        stub.stop()
        setOnline(false)
        click(str(R.string.sale_btn_complete))
        waitForText(str(R.string.sale_status_pending_offline))
        waitForText("משה כהן")
        // Two esrogim are held against local stock while the sale is queued.
        assertEquals(-2, pendingDelta(esrog.id))
        // Restarted on the same port and back online, the outbox delivers the sale and the Done
        // stage turns to sent.
        stub.start(port)
        setOnline(true)
        waitForText(str(R.string.sale_status_sent))
        val sale = backendSales().single()
        assertEquals(Triple(9000L, 1000L, "לשבת"), Triple(sale.total, sale.discountTotal, sale.note))
        // Cash is recorded as the 4000 due, not the 5000 tendered.
        assertEquals(listOf("card" to 5000L, "cash" to 4000L), sale.payments.map { it.method to it.amount })
        assertEquals("משה כהן", onApp { graph.customers.byIdOnce(sale.customerId!!) }!!.name)
        // 5 counted minus 2 sold.
        assertEquals(3, backendQty(esrog.id))
        assertEquals(0, pendingDelta(esrog.id))
        click(str(R.string.sale_new))
        waitForText(str(R.string.sale_cart_empty_bar))
    }

    @Test
    fun aSaleOfAProductTheBackendNoLongerKnowsIsShownFailedOnDone() {
        login()
        // The customer is created on the backend so the customer search below can find it.
        onApp { graph.api.createCustomer(CustomerUpsertRequest("רבקה לוי", "0501234567")) }
        openHome()
        // Only this device still has the product, one in stock; two are sold.
        onApp {
            // The product is written only to the local database, so the backend does not know id
            // gone and the sale fails.
            graph.db.catalog().upsertProducts(listOf(ProductEntity("gone", "esrog", "אתרוג ישן", null, 3000, null, true, 0)))
            graph.db.catalog().upsertStock(listOf(StockLevelEntity(SEED_BRANCH_ID, "gone", 1, 0)))
        }
        click(str(R.string.home_new_sale))
        // The second tap makes two against one in stock: the short warning shows, but the sale can
        // still go on to payment.
        click("אתרוג ישן")
        click("אתרוג ישן")
        waitForText(str(R.string.sale_over_stock_short))
        click(str(R.string.sale_items_summary, 2, Money.display(6000)))
        waitForText(str(R.string.sale_over_stock))
        click(str(R.string.sale_to_pay))
        // Credit waits for a customer, found by a search.
        waitForText(str(R.string.sale_pay_credit_needs_customer))
        // Credit stays disabled until a customer is on the sale, so the test goes back to the cart
        // to add one.
        compose.onNodeWithText(str(R.string.pay_method_credit)).assertIsNotEnabled()
        compose.onNodeWithContentDescription(str(R.string.common_back)).performClick()
        scrollTo(str(R.string.sale_customer_add))
        click(str(R.string.sale_customer_add))
        compose.onNodeWithText(str(R.string.common_search)).performTextInput("רבקה")
        click("רבקה לוי")
        click(str(R.string.sale_to_pay))
        click(str(R.string.pay_method_credit))
        click(str(R.string.sale_btn_complete))
        // Because the backend rejects the unknown product, Done shows failed and nothing is
        // recorded there.
        waitForText(str(R.string.sale_status_failed))
        assertEquals(emptyList<Any>(), backendSales())
    }

    @Test
    fun theSalesLogShowsTheDaysDeliveredAndQueuedSalesAndOpensADetail() {
        login()
        val esrog = product("אתרוג", 5000, 5)
        // 7000 for one is a price no other sale here has, so its row can be found by amount.
        soldElsewhere(esrog.id, 1, 7000)
        onApp { graph.catalog.refresh() }
        openHome()
        // One more waits in the outbox while the backend is down.
        stub.stop()
        val waiting = draft(SaleLineInput(esrog.id, 2, 5000))
        onApp { graph.sales.enqueue(waiting) }
        // Waits for one failed attempt so the sale is held in the outbox before the stub comes
        // back.
        compose.waitUntil(10_000) { onApp { graph.sales.queuedRow(waiting.clientSaleId).first() }?.attempts == 1 }
        stub.start(port)
        click(str(R.string.home_quick_sales_today))
        waitForText(Money.display(7000), substring = true)
        waitForText("מכירה בתור", substring = true)
        compose.onNodeWithText(str(R.string.sales_queued_chip)).assertExists()
        // Today is the newest day, so the next-day button is disabled.
        compose.onNodeWithContentDescription(str(R.string.sales_next_day)).assertIsNotEnabled()
        click(str(R.string.common_yesterday))
        waitForText(str(R.string.sales_empty_title))
        click(str(R.string.common_today))
        click(Money.display(7000), substring = true)
        waitForText(str(R.string.sales_detail_title))
        waitForText("אתרוג")
    }

    @Test
    fun voidingASaleOnlineRestoresTheBackendStockAndTheCatalog() {
        login()
        val esrog = product("אתרוג", 5000, 5)
        val sale = soldElsewhere(esrog.id, 2, 5000)
        onApp { graph.catalog.refresh() }
        openHome()
        click(str(R.string.home_quick_sales_today))
        // 2 × 5000 = 10000 picks this sale out of the log.
        click(Money.display(10000), substring = true)
        waitForText("אתרוג")
        waitForText(SEED_MANAGER_DISPLAY_NAME)
        // Voiding needs the backend: while offline, the button is disabled.
        setOnline(false)
        compose.onNodeWithText(str(R.string.sales_detail_void)).assertIsNotEnabled()
        setOnline(true)
        click(str(R.string.sales_detail_void))
        type(str(R.string.sales_detail_void_reason), "טעות בקופה")
        click(str(R.string.sales_detail_void_confirm))
        // The banner appends the reason after a dash.
        waitForText(str(R.string.sales_detail_voided_banner) + " — טעות בקופה")
        assertEquals("voided", onApp { graph.api.sale(sale.id) }.sale.status)
        // The void returned the 2 sold, bringing the backend back to 5.
        assertEquals(5, backendQty(esrog.id))
        // The local catalog catches up afterwards, so the test polls it instead of asserting once.
        compose.waitUntil(10_000) { onApp { graph.catalog.stockRowsOnce(SEED_BRANCH_ID) }.single { it.product.id == esrog.id }.qty == 5 }
    }

    @Test
    fun theOutboxSendsRequeuesAndDiscardsQueuedSales() {
        login()
        val esrog = product("אתרוג", 5000, 5)
        onApp { graph.catalog.refresh() }
        openHome()
        // The unknown product makes the backend reject the sale, so its row turns failed. Its
        // esrog line still holds one unit against local stock.
        val rejected = draft(SaleLineInput(esrog.id, 1, 5000), SaleLineInput("no-such-product", 1, 100))
        onApp { graph.sales.enqueue(rejected) }
        compose.waitUntil(10_000) { queuedState(rejected.clientSaleId) == "failed" }
        // The stub is stopped first so the second sale stays pending.
        stub.stop()
        val waiting = draft(SaleLineInput(esrog.id, 2, 5000))
        onApp { graph.sales.enqueue(waiting) }
        // The home banner counts the one failed sale.
        click(str(R.string.home_failed_banner, 1))
        waitForText(str(R.string.outbox_state_failed))
        waitForText(str(R.string.outbox_state_pending))
        waitForText("no-such-product", substring = true)
        // Send now delivers the waiting one once the backend is up.
        stub.start(port)
        click(str(R.string.settings_send_now))
        compose.waitUntil(10_000) { queuedState(waiting.clientSaleId) == null }
        // Only the waiting sale reached the backend.
        assertEquals(listOf(waiting.clientSaleId), backendSales().map { it.clientSaleId })
        // The failed one goes back in line; with the backend down it stays pending.
        stub.stop()
        click(str(R.string.common_retry))
        waitForText(str(R.string.outbox_state_pending))
        assertEquals("pending", queuedState(rejected.clientSaleId))
        // Discarded after the confirm, its stock delta goes with it.
        assertEquals(-1, pendingDelta(esrog.id))
        click(str(R.string.outbox_delete))
        waitForText(str(R.string.outbox_delete_title))
        // The dialog's confirm button shares the row button's label and is the last node with it.
        last(str(R.string.outbox_delete)).performSemanticsAction(SemanticsActions.OnClick)
        waitForText(str(R.string.outbox_empty_title))
        assertEquals(null, queuedState(rejected.clientSaleId))
        assertEquals(0, pendingDelta(esrog.id))
    }
}
