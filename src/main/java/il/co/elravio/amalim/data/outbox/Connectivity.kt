package il.co.elravio.amalim.data.outbox

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Wires app-side drain triggers:
 * - immediate drain (caller calls [requestNow] after enqueue)
 * - network-available callback
 * - app-foreground (ProcessLifecycleOwner)
 * - periodic background work scheduled via SyncWorker
 * - pull-to-refresh (caller calls [requestNow])
 *
 * Call [start] to register the triggers and [stop] to remove them.
 */
class Connectivity(
    private val context: Context,
    private val scope: CoroutineScope,
    private val drain: OutboxDrain,
    private val pendingCount: suspend () -> Int,
    private val onForeground: suspend () -> Unit, // pull catch-up
) {
    private var started = false
    private var ticker: Job? = null

    private val _online = MutableStateFlow(isOnlineNow())
    val online: StateFlow<Boolean> = _online

    // Network became available
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            _online.value = true
            requestNow()
        }
        override fun onLost(network: Network) {
            // Losing one network does not mean the device is offline, so the state is re-read from
            // the active network instead of being set to false.
            _online.value = isOnlineNow()
        }
    }

    // App foreground — run the catch-up, then drain
    private val lifecycle = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            scope.launch {
                // A failed catch-up must not block the drain, so its exception is swallowed and
                // the drain still runs.
                runCatching { onForeground() }
                drain.drainNow()
            }
        }
    }

    /**
     * Call immediately after enqueueing a mutation.
     * Launches the drain without a delay.
     */
    fun requestNow() {
        scope.launch { drain.drainNow() }
    }

    fun start() {
        // Guards against registering the callback and observer twice, since the platform rejects a
        // second registration of the same callback.
        if (started) return
        started = true

        val cm = context.getSystemService(ConnectivityManager::class.java)
        cm.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
            callback,
        )

        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycle)

        // Periodic background work
        SyncWorker.schedule(context)

        // Periodic in-process drain every 60 s whenever mutations are pending.
        ticker = scope.launch {
            while (isActive) {
                // Checks before sleeping, so the first drain happens as soon as start runs. When
                // nothing is pending, the tick costs only a count query.
                if (pendingCount() > 0) drain.drainNow()
                delay(60_000)
            }
        }
    }

    fun stop() {
        if (!started) return
        started = false
        ticker?.cancel()
        ticker = null
        // Unregistering a callback that is not registered throws, so any failure here is ignored
        // and teardown can continue.
        runCatching {
            context.getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(callback)
        }
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycle)
    }

    private fun isOnlineNow(): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // When there is no active network, or it has no capabilities, the device is treated as
        // offline.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
