package il.co.elravio.amalim.ui.reports

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import il.co.elravio.amalim.AppTest
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.Ulid
import il.co.elravio.amalim.data.api.ApiClient
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.ProductCreateRequest
import il.co.elravio.amalim.data.api.PurchaseLineInput
import il.co.elravio.amalim.data.api.SaleLineInput
import il.co.elravio.amalim.data.api.SaleRequest
import il.co.elravio.amalim.data.api.UserCreateRequest
import il.co.elravio.amalim.data.api.UserPatchRequest
import il.co.elravio.amalim.data.repo.SaleDraft
import il.co.elravio.amalim.stubs.SEED_BRANCH_ID
import il.co.elravio.amalim.stubs.SEED_BRANCH_NAME
import il.co.elravio.amalim.ui.components.ltr
import il.co.elravio.amalim.ui.components.money
import org.junit.Test

/** Issue 9: the reports hub and its four reports, over what the app recorded on the backend. */
class ReportsTest : AppTest() {

    /**
     * Signs in and records, through the app: two suppliers' purchases into both branches and their
     * payments, three sales today (two queued at the main branch, one at the north branch) and one
     * yesterday at the main branch; then opens home.
     */
    private fun shop() {
        login()
        onApp {
            val north = graph.admin.createBranch(NORTH).id
            val esrog = graph.api.createProduct(ProductCreateRequest("esrog", ESROG, recommendedPrice = 5000)).product.id
            val lulav = graph.api.createProduct(ProductCreateRequest("lulav", LULAV, recommendedPrice = 2000)).product.id
            val hadar = graph.suppliers.create("הדר", null, null).id
            val arava = graph.suppliers.create("ערבה", null, null).id
            graph.suppliers.receive(hadar, SEED_BRANCH_ID, null, listOf(PurchaseLineInput(esrog, 10, 2000), PurchaseLineInput(lulav, 5, 1000)))
            graph.suppliers.receive(hadar, north, null, listOf(PurchaseLineInput(esrog, 4, 2000)))
            graph.suppliers.receive(arava, SEED_BRANCH_ID, null, listOf(PurchaseLineInput(lulav, 2, 1000)))
            graph.suppliers.pay(hadar, 10000, "cash", null)
            graph.suppliers.pay(arava, 2000, "cash", null)
            sell(SEED_BRANCH_ID, esrog, 2, 5000, "cash")
            sell(SEED_BRANCH_ID, lulav, 1, 1500, "card")
            sell(north, esrog, 1, 5000, "cash")
            graph.drain.drainNow()
            val yesterday = Dates.today().minusDays(1).atTime(12, 0).atZone(Dates.ZONE).toOffsetDateTime().toString()
            graph.api.createSale(
                SaleRequest(Ulid.next(), SEED_BRANCH_ID, soldAt = yesterday,
                    lines = listOf(SaleLineInput(esrog, 1, 4000)), payments = listOf(PaymentInput("cash", 4000))),
            )
            graph.catalog.refresh()
        }
        openHome()
    }

    private suspend fun sell(branchId: String, productId: String, qty: Int, price: Long, method: String) =
        graph.sales.enqueue(
            SaleDraft(Ulid.next(), branchId, null, listOf(SaleLineInput(productId, qty, price)),
                listOf(PaymentInput(method, qty * price)), null, "sale"),
        )

    /** From home, opens the hub and the report titled [title]. */
    private fun openReport(title: Int) {
        click(str(R.string.home_quick_reports))
        click(str(title))
    }

    private fun waitGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Scrolls the report's list to the row showing [text]: the test screen is small and the list
     * only draws the rows in view.
     */
    private fun inList(text: String) {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    }

    private fun pickBranch(name: String) {
        click(str(R.string.common_all_branches))
        click(name)
    }

    @Test
    fun theHubOpensEachReportAndShowsANonManagerTheForbiddenMessage() {
        login()
        val boss = onApp { graph.admin.createUser(UserCreateRequest("boss", "בוס", "1357", SEED_BRANCH_ID, isManager = true)) }
        val adminToken = graph.session.token()
        onApp { graph.logout() }
        signIn("boss", "1357")
        click(str(R.string.home_quick_reports))
        val cards = listOf(
            R.string.reports_sales_title to R.string.reports_sales_sub,
            R.string.reports_stock_title to R.string.reports_stock_sub,
            R.string.reports_profit_title to R.string.reports_profit_sub,
            R.string.reports_debts_title to R.string.reports_debts_sub,
        )
        for ((title, sub) in cards) {
            click(str(title))
            // The report's own screen: its title stays and the hub's cards are gone.
            waitGone(str(sub))
            compose.onNodeWithText(str(title)).assertExists()
            compose.onNodeWithContentDescription(str(R.string.common_back)).performSemanticsAction(SemanticsActions.OnClick)
            waitForText(str(sub))
        }
        // The admin takes away boss's manager role; on the next refresh the hub is closed to him.
        val admin = ApiClient({ adminToken }, {}, graph.json, "http://127.0.0.1:$port")
        onApp { admin.patchUser(boss.id, UserPatchRequest(isManager = false)) }
        onApp { graph.catalog.refresh() }
        waitForText(str(R.string.reports_forbidden_body))
        waitGone(str(R.string.reports_sales_sub))
    }

    @Test
    fun theSalesReportGroupsItsRangeByDayBranchOrUserWithTotals() {
        shop()
        openReport(R.string.reports_sales_title)
        // Today by day, all branches: one row of today's three sales, 500 off the lulav's price.
        waitForText(Dates.full(Dates.today()))
        waitForText(str(R.string.reports_sales_sub_row, 3, money(500)))
        compose.onAllNodesWithText(money(16500))[1].assertExists()
        compose.onNodeWithText(str(R.string.reports_col_count)).assertExists()
        click(str(R.string.common_yesterday))
        waitForText(Dates.full(Dates.today().minusDays(1)))
        waitForText(str(R.string.reports_sales_sub_row, 1, money(1000)))
        click(str(R.string.reports_range_7))
        waitForText(money(20500))
        compose.onNodeWithText("4").assertExists()
        click(str(R.string.reports_group_branch))
        waitForText(str(R.string.reports_sales_sub_row, 3, money(1500)))
        compose.onNodeWithText(SEED_BRANCH_NAME).assertExists()
        compose.onNodeWithText(money(15500)).assertExists()
        click(str(R.string.reports_group_user))
        waitForText(str(R.string.reports_sales_sub_row, 4, money(1500)))
        pickBranch(NORTH)
        waitForText(str(R.string.reports_sales_sub_row, 1, money(0)))
        waitGone(money(20500))
        // By payment method the rows are named by method, and the count and discount totals go.
        click(str(R.string.reports_group_method))
        waitForText(str(R.string.pay_method_cash))
        waitGone(str(R.string.reports_col_count))
    }

    @Test
    fun theProfitReportShowsUnitsRevenueCostAndMarginByKindOrProductWithTotals() {
        shop()
        openReport(R.string.reports_profit_title)
        val esrogToday = str(R.string.reports_profit_sub_row, 3, money(6000), money(9000), ltr(str(R.string.reports_margin_pct, 60.0)))
        waitForText(esrogToday)
        compose.onNodeWithText(str(R.string.kind_esrog)).assertExists()
        // The filters and totals leave the list no height on the test's small screen, so it is
        // scrolled by index: the lulav row comes second, by revenue.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
        waitForText(str(R.string.reports_profit_sub_row, 1, money(1000), money(500), ltr(str(R.string.reports_margin_pct, 33.33))))
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        // The bottom bar: 4 units, 165 revenue, 70 cost, 95 profit, a margin of 57.6%.
        for (total in listOf("4", money(16500), money(7000), money(9500), ltr(str(R.string.reports_margin_pct, 57.58)))) {
            compose.onNodeWithText(total).assertExists()
        }
        click(str(R.string.reports_group_product))
        waitForText(ESROG)
        compose.onNodeWithText(esrogToday).assertExists()
        pickBranch(SEED_BRANCH_NAME)
        waitForText(str(R.string.reports_profit_sub_row, 2, money(4000), money(6000), ltr(str(R.string.reports_margin_pct, 60.0))))
        compose.onNodeWithText(money(11500)).assertExists()
    }

    @Test
    fun theStockReportValuesEachBranchAndProductWithTotals() {
        shop()
        openReport(R.string.reports_stock_title)
        // The bottom bar: every branch together.
        waitForText(str(R.string.reports_stock_qty_total, ltr("16"), ltr("0")))
        compose.onNodeWithText(money(26000)).assertExists()
        // North: 3 esrogim; main: 7 esrogim and 6 lulavim, each at its average cost.
        inList(str(R.string.reports_stock_row_sub, 0, money(2000), money(6000)))
        inList(str(R.string.reports_stock_qty_total, ltr("3"), ltr("0")))
        inList(str(R.string.reports_stock_row_sub, 0, money(2000), money(14000)))
        compose.onNodeWithText(ltr("7")).assertExists()
        inList(SEED_BRANCH_NAME)
        inList(str(R.string.reports_stock_row_sub, 0, money(1000), money(6000)))
        compose.onNodeWithText(LULAV).assertExists()
        inList(str(R.string.reports_stock_qty_total, ltr("13"), ltr("0")))
        compose.onNodeWithText(money(20000)).assertExists()
    }

    @Test
    fun theDebtsReportShowsPurchasedPaidAndDebtPerSupplierWithTotals() {
        shop()
        openReport(R.string.reports_debts_title)
        waitForText(str(R.string.reports_debts_row_sub, money(33000), money(10000)))
        compose.onNodeWithText("הדר").assertExists()
        compose.onNodeWithText(str(R.string.reports_debts_row_sub, money(2000), money(2000))).assertExists()
        compose.onNodeWithText(money(0)).assertExists()
        // The bottom bar: 350 bought, 120 paid, 230 still owed (the row shows it too).
        compose.onNodeWithText(money(35000)).assertExists()
        compose.onNodeWithText(money(12000)).assertExists()
        compose.onAllNodesWithText(money(23000))[1].assertExists()
    }

    private companion object {
        const val NORTH = "סניף צפון"
        const val ESROG = "אתרוג תימני"
        const val LULAV = "לולב מהודר"
    }
}
