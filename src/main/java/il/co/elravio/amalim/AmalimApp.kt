package il.co.elravio.amalim

import android.app.Application
import androidx.work.Configuration

/**
 * The [Application]. Owns [AppGraph], the manual composition root. Implements
 * `Configuration.Provider` so WorkManager is configured with [AppGraph.workerFactory].
 */
class AmalimApp : Application(), Configuration.Provider {

    /** Lateinit: built in [onCreate] once an application `Context` exists. */
    lateinit var graph: AppGraph
        private set

    override fun onCreate() {
        super.onCreate()
        // The graph must exist before any component or WorkManager asks for it; MainActivity reads
        // it directly.
        graph = AppGraph.create(this)
        graph.start()
    }

    /**
     * Read lazily by WorkManager on first use, which comes after onCreate has assigned graph.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(graph.workerFactory)
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()
}
