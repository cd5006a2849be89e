/*
 * Exercises the settings screen end to end: who is signed in and where, the rows shown to managers
 * and to workers, catalog refresh, the outbox badge, logout, change PIN and about. Sales are
 * queued straight into graph.sales and drained, while stub.stop, stub.start(port) and setOnline
 * switch the backend and the network so the pending and failed paths can be reached. Each test
 * checks the screen first and then confirms the effect through graph.api, graph.session,
 * graph.catalog or graph.secrets.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import il.co.elravio.amalim.AppTest
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.Ulid
import il.co.elravio.amalim.data.api.LoginRequest
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.ProductCreateRequest
import il.co.elravio.amalim.data.api.SaleLineInput
import il.co.elravio.amalim.data.api.UserCreateRequest
import il.co.elravio.amalim.data.repo.SaleDraft
import il.co.elravio.amalim.stubs.SEED_BRANCH_ID
import il.co.elravio.amalim.stubs.SEED_BRANCH_NAME
import il.co.elravio.amalim.stubs.SEED_MANAGER_DISPLAY_NAME
import il.co.elravio.amalim.stubs.SEED_MANAGER_PIN
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 10, jobs 1–4: settings, logout, change PIN and about. */
class SettingsTest : AppTest() {

    /**
     * Waits for the workspace heading so the finds that follow don't run before navigation has
     * finished.
     */
    private fun openSettings() {
        click(str(R.string.home_quick_settings))
        waitForText(str(R.string.settings_workspace))
    }

    /**
     * Checks presence without waiting, so it is only meaningful after a wait for something else on
     * the same screen.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun type(label: String, text: String) {
        waitForText(label)
        compose.onNodeWithText(label).performTextInput(text)
    }

    /**
     * Creates the product on the backend only; the device learns of it only once its catalog is
     * refreshed.
     */
    private fun productId(): String = onApp {
        graph.api.createProduct(ProductCreateRequest(kind = "esrog", name = "אתרוג", recommendedPrice = 5000)).product.id
    }

    /**
     * Queues a sale with a fresh client sale id, one line and a cash payment of the same amount,
     * then drainNow tries to send it at once. With an unknown product id the backend rejects it
     * and it counts as failed; with the backend stopped it stays pending.
     */
    private fun enqueue(productId: String) = onApp {
        graph.sales.enqueue(SaleDraft(
            clientSaleId = Ulid.next(), branchId = SEED_BRANCH_ID, customerId = null,
            lines = listOf(SaleLineInput(productId, 1, 5000)), payments = listOf(PaymentInput("cash", 5000)),
            note = null, summary = "sale",
        ))
        graph.drain.drainNow()
    }

    @Test
    fun settingsShowWhoAndWhereTheManagerRowsTheOutboxBadgeAndRefreshTheCatalog() {
        signIn()
        openSettings()
        waitForText(str(R.string.settings_signed_as, SEED_MANAGER_DISPLAY_NAME))
        waitForText(str(R.string.settings_branch_value, SEED_BRANCH_NAME))
        listOf(R.string.settings_row_branches, R.string.settings_row_users, R.string.settings_row_change_pin,
            R.string.settings_row_about).forEach { assertTrue(shown(str(it))) }
        // A product added on the backend reaches this device with "refresh now", and the time shows.
        val esrog = productId()
        // The non-null assertion needs an earlier refresh, which the sign-in is expected to have
        // done.
        val before = onApp { graph.catalog.lastRefreshAt.first() }!!
        click(str(R.string.settings_row_refresh))
        waitForText(str(R.string.settings_refresh_done))
        val after = onApp { graph.catalog.lastRefreshAt.first() }!!
        assertTrue(after > before)
        assertNotNull(onApp { graph.catalog.productOnce(esrog) })
        // The shown time is the stored refresh time formatted by dateTimeLabel, so the screen and
        // the repository must agree exactly.
        waitForText(str(R.string.settings_refresh_last, dateTimeLabel(after)))
        // One sale the backend rejects, one waiting while it is down: the outbox row counts both.
        enqueue("no-such-product")
        // The stub stops only after the first sale was drained, so that sale is rejected while the
        // second one stays queued.
        stub.stop()
        enqueue(esrog)
        // The badge joins the pending and failed counts with " · ", each through its own plural
        // string.
        waitForText(str(R.string.outbox_pending_count, 1) + " · " + str(R.string.outbox_failed_count, 1))
        click(str(R.string.settings_row_outbox))
        waitForText(str(R.string.outbox_title))
    }

    @Test
    fun logoutWaitsForQueuedSalesOffersToSendThemAndThenSignsOut() {
        launch()
        signInOnScreen()
        val esrog = productId()
        onApp { graph.catalog.refresh() }
        openSettings()
        // Both the backend and the device's online state go down, and the offline state drives the
        // blocked dialog's message and keeps the send button disabled.
        stub.stop()
        setOnline(false)
        enqueue(esrog)
        click(str(R.string.settings_logout))
        waitForText(str(R.string.settings_logout_blocked_title))
        waitForText(str(R.string.settings_logout_blocked_offline))
        compose.onNodeWithText(str(R.string.settings_send_now)).assertIsNotEnabled()
        setOnline(true)
        // assertIsEnabled throws while the button is disabled, so runCatching turns it into a
        // condition that can be polled.
        compose.waitUntil(10_000) {
            runCatching { compose.onNodeWithText(str(R.string.settings_send_now)).assertIsEnabled() }.isSuccess
        }
        // The backend restarts on the same port before sending, or the queued sale would stay
        // pending.
        stub.start(port)
        click(str(R.string.settings_send_now))
        compose.waitUntil(10_000) { onApp { graph.sales.pendingCount().first() } == 0 }
        assertEquals(0, onApp { graph.sales.failedCount().first() })
        // With nothing queued, logout asks once and returns to the login screen signed out.
        click(str(R.string.settings_logout))
        waitForText(str(R.string.settings_logout_confirm_title))
        // The dialog's confirm button shares its text with the logout row, so onLast picks the
        // dialog's button.
        compose.onAllNodesWithText(str(R.string.settings_logout)).onLast().performSemanticsAction(SemanticsActions.OnClick)
        waitForText(str(R.string.login_action))
        assertNull(onApp { graph.session.sessionOnce() })
        // Logout must clear both the stored session and the token kept in secrets.
        assertNull(graph.secrets.token())
        // The login screen takes a new sign-in in the same activity.
        signInOnScreen()
    }

    @Test
    fun changePinRefusesAWrongCurrentPinThenStoresTheNewTokenAndTheNewPinSignsIn() {
        signIn()
        openSettings()
        click(str(R.string.settings_row_change_pin))
        type(str(R.string.change_pin_current), "9999")
        type(str(R.string.change_pin_new), "5678")
        type(str(R.string.change_pin_confirm), "5678")
        click(str(R.string.change_pin_action))
        waitForText(str(R.string.change_pin_error_wrong_current))
        assertNotNull(onApp { graph.session.sessionOnce() })
        // The token is captured after the refused attempt, so the later comparison shows that only
        // the successful change replaced it.
        val oldToken = graph.secrets.token()
        // The wrong PIN is still in the field and would otherwise be appended to.
        compose.onNodeWithText(str(R.string.change_pin_current)).performTextClearance()
        type(str(R.string.change_pin_current), SEED_MANAGER_PIN)
        click(str(R.string.change_pin_action))
        waitForText(str(R.string.change_pin_done))
        assertNotEquals(oldToken, graph.secrets.token())
        // The stored token is the one the backend now accepts; the new PIN signs in, the old one not.
        assertEquals("admin", onApp { graph.api.me() }.user.username)
        onApp { graph.api.login(LoginRequest("admin", "5678")) }
        // Signing in with the old PIN must now throw.
        assertTrue(onApp { runCatching { graph.api.login(LoginRequest("admin", SEED_MANAGER_PIN)) } }.isFailure)
    }

    @Test
    fun aWorkerSeesNoAdminRowsAndAboutShowsTheUserRoleBranchAndLastRefresh() {
        login()
        onApp { graph.api.createUser(UserCreateRequest("dana", "דנה", "2468", SEED_BRANCH_ID, isManager = false)) }
        // The manager is logged out through the graph so the worker can sign in next.
        onApp { graph.logout() }
        signIn("dana", "2468")
        openSettings()
        waitForText(str(R.string.settings_signed_as, "דנה"))
        // Both admin rows must be absent for a worker, checked only after the signed-in line
        // confirmed the settings screen is showing.
        assertFalse(shown(str(R.string.settings_row_branches)))
        assertFalse(shown(str(R.string.settings_row_users)))
        click(str(R.string.settings_row_about))
        waitForText(str(R.string.about_user_value, "דנה", "dana"))
        waitForText(str(R.string.role_worker))
        waitForText(SEED_BRANCH_NAME)
        // About shows the catalog's last refresh time with the same formatting the settings screen
        // uses.
        waitForText(dateTimeLabel(onApp { graph.catalog.lastRefreshAt.first() }!!))
    }
}
