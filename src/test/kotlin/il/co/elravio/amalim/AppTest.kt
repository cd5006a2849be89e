package il.co.elravio.amalim

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import il.co.elravio.amalim.stubs.SEED_MANAGER_PIN
import il.co.elravio.amalim.stubs.SEED_MANAGER_USERNAME
import il.co.elravio.amalim.stubs.StubBackend
import java.net.ServerSocket
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Base of the tests that use the app as a person does: AmalimApp and MainActivity under
 * Robolectric, against a fresh stub backend on this machine that the API base URL setting points
 * at.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var stub: StubBackend
    private var scenario: ActivityScenario<MainActivity>? = null

    val app: AmalimApp get() = ApplicationProvider.getApplicationContext()
    val graph: AppGraph get() = app.graph

    @Before
    fun startBackend() {
        stub = StubBackend().start(port)
    }

    @After
    fun stopBackend() {
        scenario?.close()
        // The session's DataStore is one per process and outlives this test's app, so sign out.
        onApp { graph.logout() }
        stub.stop()
    }

    /** Opens MainActivity, as the launcher does. */
    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Recreates MainActivity, as turning the device does. */
    fun recreate() {
        scenario!!.recreate()
    }

    /** Signs in as the login screen does, with the network up, and opens the app on home. */
    fun signIn(username: String = SEED_MANAGER_USERNAME, pin: String = SEED_MANAGER_PIN) {
        login(username, pin)
        openHome()
    }

    /** Signs in as the login screen does, with the network up; the app is not opened yet. */
    fun login(username: String = SEED_MANAGER_USERNAME, pin: String = SEED_MANAGER_PIN) {
        onApp { graph.login(username, pin) }
        setOnline(true)
    }

    fun typeLogin(username: String, pin: String) {
        compose.onNodeWithText(str(R.string.login_username)).performTextInput(username)
        compose.onNodeWithText(str(R.string.login_pin)).performTextInput(pin)
    }

    /** Signs in through the login screen on show: types, then the login button, and waits for home. */
    fun signInOnScreen(username: String = SEED_MANAGER_USERNAME, pin: String = SEED_MANAGER_PIN) {
        waitForText(str(R.string.login_action))
        typeLogin(username, pin)
        click(str(R.string.login_action))
        waitForText(str(R.string.home_new_sale))
    }

    fun openHome() {
        launch()
        waitForText(str(R.string.home_new_sale))
    }

    /** Brings the device's network up or down, as the platform reports it to Connectivity. */
    fun setOnline(online: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(network, caps)
        shadowOf(cm).networkCallbacks.forEach { if (online) it.onAvailable(network) else it.onLost(network) }
    }

    /**
     * Runs [block] in the app's scope while the main looper keeps turning: login and logout hop to
     * the main thread, which is the test's own.
     */
    fun <T> onApp(block: suspend () -> T): T {
        val result = graph.scope.async { block() }
        val until = System.currentTimeMillis() + 20_000
        while (!result.isCompleted) {
            check(System.currentTimeMillis() < until) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return runBlocking { result.await() }
    }

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
        compose.waitUntil(timeoutMs) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Clicks the first node showing [text] through its click action, wherever it is scrolled to. */
    fun click(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        compose.onAllNodesWithText(text, substring)[0].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    companion object {
        /** The stub backend's port, the same for every test in this JVM. */
        val port: Int = ServerSocket(0).use { it.localPort }

        @JvmStatic
        @BeforeClass
        fun pointAppAtBackend() {
            System.setProperty(AppGraph.API_BASE_URL_PROPERTY, "http://127.0.0.1:$port")
        }
    }
}
