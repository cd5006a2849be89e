/*
 * Covers the stock list, a product's stock page, adjustments and transfers as a manager uses them.
 * Stock is set on the backend with absolute-count adjustments, then the device catalog is
 * refreshed and the screens are driven through search, the branch switcher and their action
 * buttons. Stopping and restarting the stub shows the network-failure paths, and level reads
 * backend stock to confirm each change. One test drives ProductViewModel directly to check that a
 * ledger loaded for an earlier branch is discarded.
 */
package il.co.elravio.amalim.ui.stock

import android.os.Looper
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewModelScope
import il.co.elravio.amalim.AppTest
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.core.Ulid
import il.co.elravio.amalim.data.api.AdjustLine
import il.co.elravio.amalim.data.api.AdjustRequest
import il.co.elravio.amalim.data.api.ComponentInput
import il.co.elravio.amalim.data.api.LoginRequest
import il.co.elravio.amalim.data.api.NewCustomerInput
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.PreorderRequest
import il.co.elravio.amalim.data.api.ProductCreateRequest
import il.co.elravio.amalim.data.api.ProductDto
import il.co.elravio.amalim.data.api.SaleLineInput
import il.co.elravio.amalim.data.repo.SaleDraft
import il.co.elravio.amalim.stubs.SEED_BRANCH_ID
import il.co.elravio.amalim.stubs.SEED_BRANCH_NAME
import il.co.elravio.amalim.stubs.SEED_MANAGER_PIN
import il.co.elravio.amalim.ui.components.Load
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 6, jobs 1–4: the stock list, a product's stock, adjust and transfer, as a manager does them. */
class StockTest : AppTest() {

    /**
     * Creates the product on the backend with a recommended price of 5000 and an optional average
     * cost and set components.
     */
    private fun product(kind: String, name: String, cost: Long? = null, components: List<ComponentInput>? = null): ProductDto =
        onApp { graph.api.createProduct(ProductCreateRequest(kind, name, recommendedPrice = 5000, avgCost = cost, components = components)).product }

    /**
     * Sets an absolute count through an adjustment with newQty; the reason and note default to a
     * count correction with no note.
     */
    private fun setStock(branchId: String, productId: String, qty: Int, reason: String = "count_correction", note: String? = null) =
        onApp { graph.api.adjust(AdjustRequest(branchId, reason, note, listOf(AdjustLine(productId, newQty = qty)))) }

    /**
     * Reads the backend's level for the branch, giving 0 when the branch has no row for the
     * product.
     */
    private fun level(branchId: String, productId: String): Int =
        onApp { graph.api.stock(branchId) }.rows.firstOrNull { it.productId == productId }?.qty ?: 0

    private fun branch(name: String): String = onApp { graph.admin.createBranch(name) }.id

    private fun openStock() {
        click(str(R.string.home_quick_stock))
        waitForText(str(R.string.stock_action_receive))
    }

    /**
     * Taps the first node described as back and waits for the previous screen to settle.
     */
    private fun back() {
        compose.onAllNodesWithContentDescription(str(R.string.common_back))[0].performClick()
        compose.waitForIdle()
    }

    /**
     * Assumes the stock screen's only editable text node is its search field.
     */
    private fun search(query: String) {
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.waitForIdle()
    }

    /** The stock row (a clickable card) showing [name] shows each of [texts] too. */
    private fun rowShows(name: String, vararg texts: String) {
        waitForText(name)
        // Each text is asserted on the same clickable card as the name, so a value shown on
        // another card doesn't count.
        texts.forEach { compose.onNode(hasText(name) and hasClickAction()).assert(hasText(it)) }
    }

    @Test
    fun theStockListCountsPendingAndReservedSearchesSwitchesBranchAndLeadsOn() {
        login()
        val north = branch("סניף צפון")
        val esrog = product("esrog", "אתרוג תימני")
        val lulav = product("lulav", "לולב כסוף")
        product("set", "סט מהודר", components = listOf(ComponentInput(esrog.id, 2), ComponentInput(lulav.id, 1)))
        setStock(SEED_BRANCH_ID, esrog.id, 10)
        setStock(SEED_BRANCH_ID, lulav.id, 9)
        setStock(north, esrog.id, 4)
        onApp {
            // The preorder for 2 of the first product shows up as 2 reserved on the seed branch's
            // row.
            graph.api.createPreorder(PreorderRequest(customer = NewCustomerInput("דן"), lines = listOf(SaleLineInput(esrog.id, 2, 5000))))
            graph.catalog.refresh()
        }
        // A sale queued while the backend is down counts before the backend has it.
        stub.stop()
        // The draft is queued with the backend stopped, so it stays pending and lowers the shown
        // quantity by 1.
        val sale = SaleDraft(Ulid.next(), SEED_BRANCH_ID, null, listOf(SaleLineInput(esrog.id, 1, 5000)),
            listOf(PaymentInput("cash", 5000)), null, "sale")
        onApp { graph.sales.enqueue(sale) }
        openHome()
        openStock()
        // 10 on hand − 1 pending − 2 reserved; the set holds 2 esrogim, so 7 make 3 sets.
        search("אתרוג")
        rowShows("אתרוג תימני", "7", str(R.string.picker_reserved, 2))
        search("מהודר")
        // The set needs 2 of the first product and 1 of the second, so min(7/2 = 3, 9/1 = 9) = 3.
        rowShows("סט מהודר", "3")
        search("כסוף")
        rowShows("לולב כסוף", "9")
        search("אין כזה")
        waitForText(str(R.string.stock_no_results_title))
        // A failed refresh says why.
        compose.onNodeWithContentDescription(str(R.string.common_refresh)).performClick()
        waitForText(str(R.string.error_network))
        stub.start(port)
        // The manager looks at another branch.
        click(SEED_BRANCH_NAME)
        click("סניף צפון")
        compose.waitUntil(10_000) { onApp { graph.session.activeBranchOnce() } == north }
        search("אתרוג")
        // The north branch has no reservations or pending sales, so its 4 on hand show unchanged.
        rowShows("אתרוג תימני", "4")
        // The buttons lead to receive, adjust and transfer, and a row to its product.
        click(str(R.string.stock_action_receive))
        waitForText(str(R.string.sup_receive))
        back()
        click(str(R.string.stock_action_adjust))
        waitForText(str(R.string.adjust_pick_product))
        back()
        click(str(R.string.stock_action_transfer))
        waitForText(str(R.string.transfer_add_line))
        back()
        click("אתרוג תימני")
        waitForText(str(R.string.product_movements_title))
    }

    @Test
    fun aStockListNeverLoadedSaysSoUntilARefreshLoadsIt() {
        // The session is stored straight from an API sign-in, so no stock has been loaded and the
        // screen has nothing cached.
        onApp {
            val login = graph.api.login(LoginRequest("admin", SEED_MANAGER_PIN))
            graph.session.onLogin(login.user, login.token)
        }
        val esrog = product("esrog", "אתרוג תימני")
        setStock(SEED_BRANCH_ID, esrog.id, 5)
        stub.stop()
        openHome()
        openStock()
        waitForText(str(R.string.stock_never_refreshed))
        stub.start(port)
        compose.onNodeWithContentDescription(str(R.string.common_refresh)).performClick()
        rowShows("אתרוג תימני", "5")
        // The never-refreshed notice goes away once a refresh succeeds.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText(str(R.string.stock_never_refreshed)).fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun aProductShowsItsCardsLevelsPerBranchAndLedgerAndLeadsToAdjustAndEdit() {
        login()
        val north = branch("סניף צפון")
        val esrog = product("esrog", "אתרוג תימני", cost = 3000)
        setStock(SEED_BRANCH_ID, esrog.id, 10, reason = "damaged", note = "ספירת פתיחה")
        setStock(north, esrog.id, 4)
        onApp { graph.catalog.refresh() }
        openHome()
        openStock()
        // The ledger comes from the backend: down, it fails with a retry.
        stub.stop()
        click("אתרוג תימני")
        waitForText(str(R.string.common_retry))
        compose.onNodeWithText(str(R.string.kind_esrog)).assertExists()
        compose.onNodeWithText(Money.display(3000)).assertExists()
        compose.onNodeWithText("סניף צפון").assertExists()
        compose.onNodeWithText("4").assertExists()
        stub.start(port)
        click(str(R.string.common_retry))
        // A ledger entry shows its movement type and reason joined by " · ", its note, and the
        // quantity after the move.
        waitForText("${str(R.string.movement_adjustment)} · ${str(R.string.adjust_reason_damaged)}")
        compose.onNodeWithText("ספירת פתיחה").assertExists()
        compose.onNodeWithText(str(R.string.movement_after, 10)).assertExists()
        // Adjust opens on this product; edit opens it in the catalog.
        click(str(R.string.product_action_adjust))
        waitForText(str(R.string.adjust_current_qty))
        // Adjust opens on this product with the new-count field filled in with the current 10.
        compose.onNodeWithText(str(R.string.adjust_new_qty)).assert(hasText("10"))
        back()
        click(str(R.string.product_action_edit))
        waitForText(str(R.string.edit_title_edit))
        compose.onNodeWithText(str(R.string.edit_name)).assert(hasText("אתרוג תימני"))
    }

    @Test
    fun aLedgerLoadThatEndsAfterABranchSwitchIsNotShownUnderTheNewBranch() {
        login()
        val north = branch("סניף צפון")
        val esrog = product("esrog", "אתרוג")
        setStock(SEED_BRANCH_ID, esrog.id, 10)
        onApp { graph.catalog.refresh() }
        // The ledger for the seed branch, kept so the test can show it is not what the view model
        // ends up displaying.
        val firstLedger = onApp { graph.stock.movements(SEED_BRANCH_ID, esrog.id) }
        val vm = ProductViewModel(graph, esrog.id)
        // The view model runs outside any screen; collecting ui keeps its state updating as a
        // screen would, and the scope is cancelled at the end because nothing else clears it.
        vm.viewModelScope.launch { vm.ui.collect {} }
        onApp { graph.session.setActiveBranch(north) }
        // Waits until the view model has switched to the north branch and its ledger is loaded.
        compose.waitUntil(10_000) { onApp { vm.ui.value }.let { it.branchId == north && it.movements is Load.Ready } }
        // A retry begun in the first branch ends only now: its ledger is not shown as this one's.
        onApp { vm.loadMovements(SEED_BRANCH_ID) }
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals(Load.Ready(firstLedger), vm.ui.value.movements)
        vm.viewModelScope.cancel()
    }

    @Test
    fun anAdjustmentByDeltaChangesTheBackendsStockAndCloses() {
        login()
        val esrog = product("esrog", "אתרוג תימני")
        setStock(SEED_BRANCH_ID, esrog.id, 10)
        onApp { graph.catalog.refresh() }
        openHome()
        openStock()
        click(str(R.string.stock_action_adjust))
        click(str(R.string.adjust_pick_product))
        click("אתרוג תימני")
        waitForText(str(R.string.adjust_current_qty))
        click(str(R.string.adjust_mode_delta))
        // A delta of −3 on 10 shows a result of 7 before submitting.
        compose.onNodeWithText(str(R.string.adjust_delta)).performTextInput("-3")
        compose.onNodeWithText(str(R.string.adjust_result)).assertExists()
        waitForText("7")
        click(str(R.string.adjust_reason_damaged))
        compose.onNodeWithText(str(R.string.common_note)).performTextInput("נשבר")
        click(str(R.string.adjust_submit))
        compose.waitUntil(10_000) { level(SEED_BRANCH_ID, esrog.id) == 7 }
        // The first movement is the −3 adjustment rather than the earlier count, so the ledger
        // comes back newest first.
        val moved = onApp { graph.api.movements(SEED_BRANCH_ID, esrog.id) }.movements.first()
        assertEquals(Triple(-3, "damaged", "נשבר"), Triple(moved.qtyDelta, moved.reason, moved.note))
        waitForText(str(R.string.stock_action_receive))
    }

    @Test
    fun aTransferMovesTheStockWarnsOfABranchBelowZeroAndShowsErrors() {
        login()
        val north = branch("סניף צפון")
        val esrog = product("esrog", "אתרוג תימני")
        setStock(SEED_BRANCH_ID, esrog.id, 2)
        onApp { graph.catalog.refresh() }
        openHome()
        openStock()
        click(str(R.string.stock_action_transfer))
        waitForText(str(R.string.transfer_pick_to))
        // Submit stays disabled until a target branch is picked.
        compose.onNodeWithText(str(R.string.transfer_submit)).assertIsNotEnabled()
        click(str(R.string.common_all_branches))
        click("סניף צפון")
        click(str(R.string.transfer_add_line))
        click("אתרוג תימני")
        // Two taps on "+" take the line to 3, more than the 2 on hand, which is what pushes the
        // seed branch below zero.
        click("+")
        click("+")
        compose.onNodeWithText(str(R.string.common_note)).performTextInput("לחג")
        // Down, the backend refuses nothing but the bar says why nothing moved.
        stub.stop()
        click(str(R.string.transfer_submit))
        waitForText(str(R.string.error_network))
        stub.start(port)
        click(str(R.string.transfer_submit))
        waitForText(str(R.string.transfer_warnings, "אתרוג תימני (-1)"))
        // The 3 moved leave the seed branch at 2 − 3 = −1 and the north branch at 3.
        assertEquals(-1 to 3, level(SEED_BRANCH_ID, esrog.id) to level(north, esrog.id))
        click(str(R.string.transfer_finish))
        waitForText(str(R.string.stock_action_receive))
    }
}
