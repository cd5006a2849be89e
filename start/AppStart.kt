/*
 * The app's start on this machine: Robolectric is its host here. It starts the stub backend on
 * 127.0.0.1, points the API base URL setting at it, runs AmalimApp and MainActivity, prints the
 * text on screen and saves a PNG of each window to target/screenshots/. Run it with the README's
 * start command; it is not one of the tests.
 */
package il.co.elravio.amalim

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import il.co.elravio.amalim.stubs.StubBackend
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Canvas drawing produce real pixels, so the saved PNGs show the
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * An empty rule, because ActivityScenario launches the activity and the rule only finds and
     * waits on its nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // use closes the scenario once the screen is printed and saved.
        ActivityScenario.launch(MainActivity::class.java).use {
            val app = RuntimeEnvironment.getApplication()
            val login = app.getString(R.string.login_action)
            // Waits up to 20 seconds until the login button's text is on screen, so printing
            // starts only after the app has reached its login screen.
            compose.waitUntil(20_000) { compose.onAllNodesWithText(login).fetchSemanticsNodes().isNotEmpty() }
            compose.waitForIdle()
            println("---- on screen ----")
            // Walks from every root node, so text from every window is printed.
            compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { printTexts(it) }
            saveWindows()
        }
    }

    private fun printTexts(node: SemanticsNode) {
        // Plain text is printed as is, and a field's editable text goes in brackets so fields
        // stand apart from labels.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[${it.text}]") }
        node.children.forEach { printTexts(it) }
    }

    private fun saveWindows() {
        val wm = WindowManagerGlobal.getInstance()
        // The window index names each file, so a new run overwrites the PNGs of the last one.
        wm.viewRootNames.forEachIndexed { i, name ->
            val view = wm.getRootView(name)
            // Windows with no size are skipped, since a bitmap can't be made at zero width or
            // height.
            if (view.width == 0 || view.height == 0) return@forEachIndexed
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // The view is drawn on the UI thread.
            compose.runOnUiThread { view.draw(Canvas(bitmap)) }
            val file = File("target/screenshots/window-$i.png").apply { parentFile!!.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("saved ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
        }
    }

    /**
     * The backend has to be running, with the URL property set, before any activity is launched.
     */
    companion object {
        private var stub: StubBackend? = null

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // The port comes from the amalim.stub.port system property; 0, the default, takes any
            // free port.
            val backend = StubBackend().start(Integer.getInteger("amalim.stub.port", 0))
            stub = backend
            // The base URL setting is pointed at this stub before MainActivity is launched, so the
            // app's API calls go to it.
            System.setProperty(AppGraph.API_BASE_URL_PROPERTY, backend.baseUrl)
            println("stub backend at ${backend.baseUrl}")
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() {
            // stub is null if starting the backend failed.
            stub?.stop()
        }
    }
}
