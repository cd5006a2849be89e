/*
 * Drives MainActivity end to end against the stub backend that AppTest supplies. Each test signs
 * in and seeds products, suppliers, sales or purchases straight through graph's API inside onApp.
 * It then walks the screens by their string resources and checks both what is shown and what the
 * backend holds afterwards. Amounts are in the smallest money unit: a typed "25" is saved as 2500,
 * and Money.display gives the text to expect. Manager and worker views differ, and the last test
 * signs in as a worker to check what is hidden.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import il.co.elravio.amalim.AppTest
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.core.Ulid
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.ProductCreateRequest
import il.co.elravio.amalim.data.api.ProductDto
import il.co.elravio.amalim.data.api.ProductPatchRequest
import il.co.elravio.amalim.data.api.PurchaseLineInput
import il.co.elravio.amalim.data.api.PurchaseRequest
import il.co.elravio.amalim.data.api.SaleLineInput
import il.co.elravio.amalim.data.api.SaleRequest
import il.co.elravio.amalim.data.api.SupplierDto
import il.co.elravio.amalim.data.api.SupplierPaymentRequest
import il.co.elravio.amalim.data.api.UserCreateRequest
import il.co.elravio.amalim.stubs.SEED_BRANCH_ID
import il.co.elravio.amalim.stubs.SEED_BRANCH_NAME
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 8: suppliers, their detail, receiving goods and paying a supplier, through MainActivity. */
class SuppliersTest : AppTest() {

    /**
     * Every product is of kind esrog with a recommended price of 5000; avgCost is only given where
     * a receipt line should start from the product's cost.
     */
    private fun product(name: String, cost: Long? = null): ProductDto = onApp {
        graph.api.createProduct(ProductCreateRequest(kind = "esrog", name = name, recommendedPrice = 5000, avgCost = cost)).product
    }

    /**
     * Creates the supplier through the app's own suppliers repository, with no third value.
     */
    private fun supplier(name: String, phone: String? = null): SupplierDto = onApp { graph.suppliers.create(name, phone, null) }

    /**
     * A one-line purchase at the seed branch unless another branch is given; returns the purchase
     * the backend created.
     */
    private fun purchase(supplierId: String, productId: String, qty: Int, unitCost: Long, branchId: String = SEED_BRANCH_ID) =
        onApp { graph.api.createPurchase(PurchaseRequest(supplierId, branchId, lines = listOf(PurchaseLineInput(productId, qty, unitCost)))) }.purchase

    /**
     * Fails unless the debts report has exactly one row for the supplier.
     */
    private fun debtOf(supplierId: String): Long = onApp { graph.api.debtsReport() }.rows.single { it.supplierId == supplierId }.debt

    /**
     * Null means the branch has no stock row for the product at all, which is not the same as a
     * row at 0 (see the last check of the receiving-from-stock test).
     */
    private fun qtyAt(branchId: String, productId: String): Int? =
        onApp { graph.api.stock(branchId) }.rows.singleOrNull { it.productId == productId }?.qty

    /** Home → suppliers → the supplier's detail, as a user goes. */
    private fun openSupplier(name: String) {
        // Refreshing the catalog first lets suppliers and products created through the API show in
        // the lists and pickers.
        onApp { graph.catalog.refresh() }
        openHome()
        click(str(R.string.home_quick_suppliers))
        click(name)
    }

    /**
     * Finds the field by its label text and types into it.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    /**
     * Passes only when no node shows the text; the text is also the failure message.
     */
    private fun absent(text: String) = assertTrue(text, compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())

    @Test
    fun theManagerSeesEachSuppliersDebtAndAddsASupplierWhoseDetailOpens() {
        login()
        val esrog = product("אתרוג")
        val cohen = supplier("פרדס כהן", "050-1111111")
        purchase(cohen.id, esrog.id, 4, 2500)
        onApp { graph.catalog.refresh() }
        openHome()
        click(str(R.string.home_quick_suppliers))
        waitForText("050-1111111")
        // The list's debt is the purchase, 4 × 2500 = 10000.
        waitForText(Money.display(10000))
        click(str(R.string.sup_new))
        type(str(R.string.sup_name), "חוות לוי")
        type(str(R.string.sup_phone), "052-2222222")
        click(str(R.string.sup_create_action))
        // The new supplier's detail: its header and the receive button.
        waitForText(str(R.string.sup_receive))
        waitForText("052-2222222")
        // single also proves the supplier was created only once.
        val created = onApp { graph.api.suppliers(false) }.suppliers.single { it.name == "חוות לוי" }
        assertEquals("052-2222222", created.phone)
        // A new supplier starts with no debt.
        assertEquals(0L, debtOf(created.id))
    }

    @Test
    fun theDetailShowsPurchasesAndPaymentsAndTheManagerVoidsAPurchaseAndEditsTheSupplier() {
        login()
        val esrog = product("אתרוג")
        val cohen = supplier("פרדס כהן", "050-1111111")
        val bought = purchase(cohen.id, esrog.id, 4, 2500)
        onApp { graph.api.createSupplierPayment(SupplierPaymentRequest(cohen.id, 2000, "bit", note = "מקדמה")) }
        openSupplier("פרדס כהן")
        waitForText("050-1111111")
        // A debt of 10000 less the 2000 payment leaves 8000; 10000 also shows as the purchase's
        // total.
        waitForText(Money.display(8000))
        waitForText(Money.display(10000))
        compose.onNodeWithText(str(R.string.sup_receive)).assertExists()
        compose.onNodeWithText(str(R.string.sup_pay)).assertExists()
        click(str(R.string.sup_tab_payments))
        waitForText("מקדמה")
        waitForText(Money.display(2000))
        click(str(R.string.sup_tab_purchases))
        // Void the purchase with a reason: its goods leave stock and its debt goes.
        compose.onNodeWithContentDescription(str(R.string.sup_more_actions)).performClick()
        click(str(R.string.sup_void_purchase))
        // Confirming stays disabled until a reason is typed.
        compose.onNodeWithText(str(R.string.sup_void_confirm)).assertIsNotEnabled()
        type(str(R.string.sup_void_reason), "סחורה פגומה")
        click(str(R.string.sup_void_confirm))
        waitForText(str(R.string.sup_voided))
        // After the void the purchase's 10000 no longer counts, but the 2000 payment still does,
        // so the debt goes to −2000.
        waitForText(Money.display(-2000))
        val voided = onApp { graph.api.purchase(bought.id) }.purchase
        assertEquals("voided" to "סחורה פגומה", voided.status to voided.voidReason)
        // The 4 received units are taken back out, and the stock row stays at 0 rather than
        // disappearing.
        assertEquals(0, qtyAt(SEED_BRANCH_ID, esrog.id))
        // Edit the supplier: the header and the backend take the new name.
        compose.onNodeWithContentDescription(str(R.string.sup_edit)).performClick()
        compose.onNodeWithText(str(R.string.sup_name)).performTextReplacement("פרדס כהן ובניו")
        click(str(R.string.common_save))
        waitForText("פרדס כהן ובניו")
        assertEquals("פרדס כהן ובניו", onApp { graph.api.suppliers(true) }.suppliers.single { it.id == cohen.id }.name)
    }

    @Test
    fun receivingGoodsAddsTheStockAndShowsTheStockLeftBelowZero() {
        login()
        val esrog = product("אתרוג תימני")
        val cohen = supplier("פרדס כהן")
        // Three sold with none on hand: the branch stands at −3.
        onApp {
            // A sale of 3 at 5000, paid 15000 in cash, with none on hand.
            graph.api.createSale(SaleRequest(Ulid.next(), SEED_BRANCH_ID, lines = listOf(SaleLineInput(esrog.id, 3, 5000)),
                payments = listOf(PaymentInput("cash", 15000))))
        }
        openSupplier("פרדס כהן")
        click(str(R.string.sup_receive))
        click(str(R.string.sup_add_product))
        click("אתרוג תימני")
        // No cost yet: the receipt can't be sent.
        waitForText(str(R.string.sup_unit_cost))
        compose.onNodeWithText(str(R.string.sup_submit_receipt)).assertIsNotEnabled()
        // Typing "25" gives a unit cost of 2500; the "+" then takes the line to quantity 2, so the
        // total is 5000.
        type(str(R.string.sup_unit_cost), "25")
        click("+")
        type(str(R.string.common_note), "משלוח בוקר")
        waitForText(Money.display(5000))
        click(str(R.string.sup_submit_receipt))
        waitForText(str(R.string.sup_done_title))
        // The warning names the product and its stock after the receipt: −3 + 2 = −1.
        waitForText(str(R.string.sup_warning_line, "אתרוג תימני", -1))
        val saved = onApp { graph.api.purchases(SEED_BRANCH_ID, cohen.id) }.purchases.single()
        assertEquals(listOf(2 to 2500L), saved.lines.map { it.qty to it.unitCost })
        assertEquals(5000L to "משלוח בוקר", saved.total to saved.note)
        assertEquals(-1, qtyAt(SEED_BRANCH_ID, esrog.id))
    }

    @Test
    fun fromStockTheManagerChoosesSupplierAndBranchAndTheReceiptsErrorsShow() {
        login()
        // Its cost of 1200 is what the new receipt line starts from, so the receipt can be sent
        // without typing a cost.
        val hadas = product("הדס", cost = 1200)
        onApp { graph.admin.createBranch("סניף צפון") }
        val levi = supplier("חוות לוי")
        onApp { graph.catalog.refresh() }
        openHome()
        click(str(R.string.home_quick_stock))
        click(str(R.string.stock_action_receive))
        click(str(R.string.sup_choose_supplier))
        click("חוות לוי")
        // Clicking the current branch name opens the branch choice, where the second branch is
        // picked.
        click(SEED_BRANCH_NAME)
        click("סניף צפון")
        click(str(R.string.sup_add_product))
        click("הדס")
        // The product's cost seeds the line; offline the receipt waits.
        waitForText(Money.display(1200))
        setOnline(false)
        compose.onNodeWithText(str(R.string.sup_submit_receipt)).assertIsNotEnabled()
        setOnline(true)
        compose.onNodeWithText(str(R.string.sup_submit_receipt)).assertIsEnabled()
        // Deactivating the product on the backend after it is on the receipt makes sending fail
        // with inactive_product, which shows its own message.
        onApp { graph.api.patchProduct(hadas.id, ProductPatchRequest(isActive = false)) }
        click(str(R.string.sup_submit_receipt))
        waitForText(str(R.string.sup_error_inactive))
        onApp { graph.api.patchProduct(hadas.id, ProductPatchRequest(isActive = true)) }
        // With the stub stopped the request fails at the network, and the network message shows;
        // it is restarted on the same port so the app reaches it again.
        stub.stop()
        click(str(R.string.sup_submit_receipt))
        waitForText(str(R.string.error_network))
        stub.start(port)
        click(str(R.string.sup_submit_receipt))
        waitForText(str(R.string.sup_done_title))
        val north = onApp { graph.catalog.branchesOnce() }.single { it.name == "סניף צפון" }.id
        // The "all" filter lists purchases across every branch.
        assertEquals(levi.id, onApp { graph.api.purchases("all", levi.id) }.purchases.single().supplierId)
        // The unit lands only at the chosen branch; the seed branch never had a row for this
        // product.
        assertEquals(1 to null, qtyAt(north, hadas.id) to qtyAt(SEED_BRANCH_ID, hadas.id))
    }

    @Test
    fun payingASupplierRecordsThePaymentAndTheDebtDropsByIt() {
        login()
        val esrog = product("אתרוג")
        val cohen = supplier("פרדס כהן")
        // Leaves a debt of 4 × 2500 = 10000.
        purchase(cohen.id, esrog.id, 4, 2500)
        openSupplier("פרדס כהן")
        click(str(R.string.sup_pay))
        type(str(R.string.sup_amount), "40")
        // Still disabled, because no payment method has been picked.
        compose.onNodeWithText(str(R.string.sup_pay_action)).assertIsNotEnabled()
        // Turning the device keeps the amount in its field.
        recreate()
        waitForText(str(R.string.sup_amount))
        // Recreating the activity keeps the typed "40" in the amount field.
        compose.onNodeWithText(str(R.string.sup_amount)).assert(hasText("40"))
        click(str(R.string.pay_method_cash))
        type(str(R.string.common_note), "חלק ראשון")
        click(str(R.string.sup_pay_action))
        // Back on the detail, the debt is down by the payment.
        waitForText(Money.display(6000))
        assertEquals(6000L, debtOf(cohen.id))
        val paid = onApp { graph.api.supplierPayments(cohen.id) }.payments.single()
        assertEquals(Triple(4000L, "cash", "חלק ראשון"), Triple(paid.amount, paid.method, paid.note))
    }

    @Test
    fun aWorkerSeesTheirBranchsPurchasesButNoDebtPaymentsVoidEditOrAdd() {
        login()
        val esrog = product("אתרוג")
        val cohen = supplier("פרדס כהן")
        val north = onApp { graph.admin.createBranch("סניף צפון") }
        purchase(cohen.id, esrog.id, 4, 2500)
        // A second purchase of 3000 at the other branch; the worker is homed at the seed branch.
        purchase(cohen.id, esrog.id, 1, 3000, north.id)
        onApp { graph.api.createUser(UserCreateRequest("dana", "דנה", "2468", SEED_BRANCH_ID, isManager = false)) }
        onApp { graph.logout() }
        signIn("dana", "2468")
        click(str(R.string.home_quick_suppliers))
        waitForText("פרדס כהן")
        // A worker's list shows neither the debt column nor the button for a new supplier.
        listOf(str(R.string.sup_debt), str(R.string.sup_new)).forEach(::absent)
        click("פרדס כהן")
        // Only the seed branch's purchase of 10000 is shown.
        waitForText(Money.display(10000))
        compose.onNodeWithText(str(R.string.sup_receive)).assertExists()
        // The other branch's 3000 purchase, the debt, the payments tab and the pay button are all
        // hidden from the worker.
        listOf(Money.display(3000), str(R.string.sup_debt), str(R.string.sup_tab_payments), str(R.string.sup_pay)).forEach(::absent)
        // Without the more-actions menu there is no way to void, and without the edit button no
        // way to edit.
        assertTrue(compose.onAllNodesWithContentDescription(str(R.string.sup_more_actions)).fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onAllNodesWithContentDescription(str(R.string.sup_edit)).fetchSemanticsNodes().isEmpty())
    }
}
