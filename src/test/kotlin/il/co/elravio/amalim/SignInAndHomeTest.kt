/*
 * Drives the app end to end against the stub backend that AppTest starts. UI steps through the
 * compose rule are mixed with direct calls on the app graph wrapped in onApp, which keeps the main
 * looper turning while they run. The tests cover signing in and its failures, a stored session and
 * its branch rules, the home screen, the sign-out paths and background delivery of queued sales.
 * Stopping and restarting the stub stands for the backend going down and coming back, and
 * setOnline tells the app the network changed.
 */
package il.co.elravio.amalim

import android.net.ConnectivityManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import il.co.elravio.amalim.core.Dates
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.core.Ulid
import il.co.elravio.amalim.data.api.LoginRequest
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.ProductCreateRequest
import il.co.elravio.amalim.data.api.ProductDto
import il.co.elravio.amalim.data.api.SaleLineInput
import il.co.elravio.amalim.data.api.SaleRequest
import il.co.elravio.amalim.data.api.UserCreateRequest
import il.co.elravio.amalim.data.repo.SaleDraft
import il.co.elravio.amalim.stubs.SEED_BRANCH_ID
import il.co.elravio.amalim.stubs.SEED_BRANCH_NAME
import il.co.elravio.amalim.stubs.SEED_MANAGER_PIN
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 4: start, sign in, home, sign-out on 401 and background delivery of queued sales. */
class SignInAndHomeTest : AppTest() {

    /**
     * Creates the product on the backend directly, not through the UI, and returns the created
     * product.
     */
    private fun product(name: String, price: Long): ProductDto =
        onApp { graph.api.createProduct(ProductCreateRequest(kind = "esrog", name = name, recommendedPrice = price)).product }

    /**
     * Builds a one-line sale paid in cash for exactly qty times price, so payment matches the
     * line, e.g. 1 × 5000 pays 5000. Each call takes a fresh Ulid, so no two drafts share a client
     * sale id.
     */
    private fun draft(productId: String, qty: Int, price: Long) = SaleDraft(
        clientSaleId = Ulid.next(), branchId = SEED_BRANCH_ID, customerId = null,
        lines = listOf(SaleLineInput(productId, qty, price)),
        payments = listOf(PaymentInput("cash", qty * price)), note = null, summary = "sale",
    )

    @Test
    fun withNoSessionTheLoginScreenSignsInAndLoadsTheCatalog() {
        launch()
        // The client trims and lower-cases the username; the backend matches it exactly.
        signInOnScreen(" Admin ", SEED_MANAGER_PIN)
        // Polls the local catalog until its branches are exactly the seed branch, which shows the
        // catalog loaded after sign-in.
        compose.waitUntil(10_000) { onApp { graph.catalog.branchesOnce() }.map { it.id } == listOf(SEED_BRANCH_ID) }
        assertEquals("admin", onApp { graph.session.sessionOnce() }!!.username)
    }

    @Test
    fun loginRefusesAShortPinAWrongPinALockedAccountAndAnUnreachableBackend() {
        launch()
        waitForText(str(R.string.login_action))
        typeLogin("admin", "12")
        compose.onNodeWithText(str(R.string.login_action)).assertIsNotEnabled()
        // Typing appends to the existing "12", so the PIN becomes "1299": long enough to enable
        // the button, but wrong.
        compose.onNodeWithText(str(R.string.login_pin)).performTextInput("99")
        click(str(R.string.login_action))
        waitForText(str(R.string.login_error_credentials))
        // Four more wrong PINs lock the account; then even the right one is refused as locked.
        onApp { repeat(4) { runCatching { graph.api.login(LoginRequest("admin", "0000")) } } }
        click(str(R.string.login_action))
        waitForText(str(R.string.login_error_locked))
        // With the stub stopped, the same click fails as a network error instead of a credential
        // or lock error.
        stub.stop()
        click(str(R.string.login_action))
        waitForText(str(R.string.error_network))
    }

    @Test
    fun aStoredSessionOpensSignedInAndRefreshesTheCatalogItNeverLoaded() {
        // Writes a session straight into the session store, the way a completed login leaves it,
        // without any screen.
        onApp {
            val login = graph.api.login(LoginRequest("admin", SEED_MANAGER_PIN))
            graph.session.onLogin(login.user, login.token)
        }
        val esrog = product("אתרוג", 5000)
        // The process starts again: a new graph finds the stored session.
        app.onCreate()
        launch()
        waitForText(str(R.string.home_new_sale))
        // The product was created after the login, so finding it locally shows the catalog was
        // refreshed on start.
        compose.waitUntil(10_000) { onApp { graph.catalog.productOnce(esrog.id) } != null }
    }

    @Test
    fun theSessionKeepsAManagersBranchSnapsAWorkerBackAndClearsWithTheToken() {
        val manager = onApp { graph.api.login(LoginRequest("admin", SEED_MANAGER_PIN)) }
        onApp { graph.session.onLogin(manager.user, manager.token) }
        onApp { graph.session.setActiveBranch("b2") }
        // Reporting the same manager again keeps b2, even though b2 is not the seed branch.
        onApp { graph.session.onUser(manager.user) }
        assertEquals("b2", onApp { graph.session.activeBranchOnce() })
        // The same user demoted to worker is moved back to the seed branch.
        onApp { graph.session.onUser(manager.user.copy(isManager = false)) }
        assertEquals(SEED_BRANCH_ID, onApp { graph.session.activeBranchOnce() })
        onApp { graph.session.clear() }
        assertNull(onApp { graph.session.sessionOnce() })
        // After clear, the token store is empty as well as the session.
        assertNull(graph.secrets.token())
    }

    @Test
    fun homeShowsTodayTheQueueFailuresAndTheManagersBranchesAndTiles() {
        // Signs in without opening the app, so the sale and the second branch exist before home
        // first loads.
        login()
        val esrog = product("אתרוג", 5000)
        onApp {
            // Two units at 5000 paid by card for 10000, which is the total home should show for
            // today.
            graph.api.createSale(SaleRequest(Ulid.next(), SEED_BRANCH_ID, soldAt = Dates.nowIso(),
                lines = listOf(SaleLineInput(esrog.id, 2, 5000)), payments = listOf(PaymentInput("card", 10000))))
            graph.admin.createBranch("סניף צפון")
        }
        openHome()
        waitForText(Money.display(10000))
        compose.onNodeWithText(str(R.string.home_quick_reports)).assertExists()
        // The manager switches the active branch on this device while the backend is down: the
        // last branch's report is not shown as the new one's.
        stub.stop()
        // Tapping the current branch name opens the switcher, where the second branch is picked.
        click(SEED_BRANCH_NAME)
        click("סניף צפון")
        compose.waitUntil(10_000) { onApp { graph.session.activeBranchOnce() } != SEED_BRANCH_ID }
        waitForText(str(R.string.home_stale))
        // The old branch's 10000 must disappear rather than be shown as the new branch's total.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(Money.display(10000)).fetchSemanticsNodes().isEmpty() }
        // Back online, the other branch's report loads: it sold nothing.
        stub.start(port)
        // Going offline, then online, fires onLost and then onAvailable on the registered
        // callbacks, so the app sees the network come back.
        setOnline(false)
        setOnline(true)
        waitForText(Money.display(0))
        // A sale the backend rejects is parked, and the banner leads to the outbox.
        onApp { graph.sales.enqueue(draft("no-such-product", 1, 100)) }
        // The banner text is formatted with a count of 1 for the one parked sale.
        click(str(R.string.home_failed_banner, 1))
        waitForText(str(R.string.outbox_title))
    }

    @Test
    fun aWorkerSeesNoReportsTile() {
        login()
        // Creates a non-manager user in the seed branch, then signs out so the test can sign in as
        // that user.
        onApp { graph.api.createUser(UserCreateRequest("dana", "דנה", "2468", SEED_BRANCH_ID, isManager = false)) }
        onApp { graph.logout() }
        signIn("dana", "2468")
        compose.onNodeWithText(str(R.string.home_quick_stock)).assertExists()
        assertTrue(compose.onAllNodesWithText(str(R.string.home_quick_reports)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aRejectedTokenSignsOutToTheLoginScreenWhichSignsInAgain() {
        launch()
        signInOnScreen()
        // Puts in a token the stub does not accept, so the next backend call is rejected.
        graph.secrets.setToken("expired")
        // The refresh is expected to fail, so runCatching keeps the failure from ending the test
        // before the login screen is checked.
        onApp { runCatching { graph.catalog.refresh() } }
        waitForText(str(R.string.login_action))
        assertNull(onApp { graph.session.sessionOnce() })
        signInOnScreen()
    }

    @Test
    fun aSignOutWhoseCallerIsAlreadyCancelledStillStopsSyncing() {
        login()
        // Counts the network callbacks registered on the connectivity manager; signing in adds the
        // sync callback.
        val callbacks = { shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.size }
        val syncing = callbacks()
        // The scope is cancelled before logout is called, yet the session is cleared and exactly
        // one callback is removed.
        onApp { runCatching { coroutineScope { cancel(); graph.logout() } } }
        assertNull(onApp { graph.session.sessionOnce() })
        assertEquals(syncing - 1, callbacks())
    }

    @Test
    fun aSaleQueuedWhileTheBackendIsDownIsDeliveredOnceItIsUp() {
        signIn()
        val esrog = product("אתרוג", 5000)
        onApp { graph.catalog.refresh() }
        stub.stop()
        val sale = draft(esrog.id, 1, 5000)
        onApp {
            graph.sales.enqueue(sale)
            graph.drain.drainNow()
        }
        // first() takes the current value of the row's flow; the !! asserts the sale is still
        // queued.
        val queued = onApp { graph.sales.queuedRow(sale.clientSaleId).first() }!!
        // The app's own drain may have tried it too; either way it stays pending with the error.
        assertEquals("pending", queued.state)
        assertTrue(queued.attempts >= 1 && queued.lastError != null)
        // The queued unsold unit shows as a pending delta of -1 on the product's local stock row.
        assertEquals(-1, onApp { graph.catalog.stockRowsOnce(SEED_BRANCH_ID) }.single { it.product.id == esrog.id }.pendingDelta)
        stub.start(port)
        setOnline(true)
        compose.waitUntil(10_000) { onApp { graph.sales.queuedRow(sale.clientSaleId).first() } == null }
        // Once the sale is delivered, the pending delta goes back to 0.
        assertEquals(0, onApp { graph.catalog.stockRowsOnce(SEED_BRANCH_ID) }.single { it.product.id == esrog.id }.pendingDelta)
        val delivered = onApp { graph.api.sales(SEED_BRANCH_ID, Dates.isoDate(Dates.today())) }.sales
        // The backend holds exactly one sale for today, with the queued client id.
        assertEquals(listOf(sale.clientSaleId), delivered.map { it.clientSaleId })
        // One the backend rejects for good is parked as failed, and the drain goes on.
        val rejected = draft("no-such-product", 1, 100)
        onApp { graph.sales.enqueue(rejected) }
        // drainNow is expected to return true here even though this sale is rejected.
        assertTrue(onApp { graph.drain.drainNow() })
        assertEquals("failed", onApp { graph.sales.queuedRow(rejected.clientSaleId).first() }!!.state)
    }
}
