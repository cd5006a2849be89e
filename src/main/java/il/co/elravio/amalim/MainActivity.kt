/*
 * Shows the app's screen: it enables edge-to-edge drawing, then renders AmalimRoot with the shared
 * graph inside AmalimTheme.
 */
package il.co.elravio.amalim

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import il.co.elravio.amalim.ui.AmalimRoot
import il.co.elravio.amalim.ui.theme.AmalimTheme

/** The single Activity. Hosts the Compose root ([AmalimRoot]). */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // AmalimApp.onCreate runs before any Activity is created, so the lateinit graph is already
        // set here.
        val graph = (application as AmalimApp).graph   // app-scoped composition root
        setContent {
            AmalimTheme {
                AmalimRoot(graph)
            }
        }
    }
}
