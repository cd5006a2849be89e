package il.co.elravio.amalim

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

import il.co.elravio.amalim.data.api.ApiClient
import il.co.elravio.amalim.data.api.LoginRequest
import il.co.elravio.amalim.data.db.AmalimDatabase
import il.co.elravio.amalim.data.outbox.Connectivity
import il.co.elravio.amalim.data.outbox.OutboxDrain
import il.co.elravio.amalim.data.repo.AdminRepo
import il.co.elravio.amalim.data.repo.CatalogRepo
import il.co.elravio.amalim.data.repo.CustomersRepo
import il.co.elravio.amalim.data.repo.PreordersRepo
import il.co.elravio.amalim.data.repo.ReportsRepo
import il.co.elravio.amalim.data.repo.SalesRepo
import il.co.elravio.amalim.data.repo.StockRepo
import il.co.elravio.amalim.data.repo.SuppliersRepo
import il.co.elravio.amalim.data.session.SecretStore
import il.co.elravio.amalim.data.session.SessionStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * App-scoped dependency container. Everything is built eagerly.
 *
 * It builds the whole graph and owns the session-scoped side effects (session restore on
 * app start; connectivity start on login / stop on logout).
 */
class AppGraph private constructor(val appContext: Context) {

  /**
   * SupervisorJob keeps one failed background launch from cancelling the rest of the app scope.
   */
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  // Secrets + session.
  val json: Json = ApiClient.defaultJson
  val secrets = SecretStore(appContext)
  val session = SessionStore(appContext, secrets)

  // Database + network.
  val db = AmalimDatabase.open(appContext)
  /**
   * The token is read on each request, so a login or logout takes effect without rebuilding the
   * client; a 401 response triggers logout.
   */
  val api = ApiClient(
    token = { secrets.token() },
    onUnauthorized = { logout() },
    json = json,
    baseUrl = System.getProperty(API_BASE_URL_PROPERTY) ?: ApiClient.DEFAULT_BASE_URL,
  )

  // Repositories + background sync.
  val catalog = CatalogRepo(db, api, session)
  val drain = OutboxDrain(db, api, session, json, onDelivered = { catalog.refreshQuietly() })
  val connectivity = Connectivity(
    context = appContext,
    scope = scope,
    drain = drain,
    pendingCount = { db.outbox().pendingCountOnce() },
    onForeground = { catalog.refreshIfStale() },
  )
  val sales = SalesRepo(db, api, session, json, catalog, requestDrain = { connectivity.requestNow() })
  val stock = StockRepo(api, catalog)
  val customers = CustomersRepo(db, api)
  val preorders = PreordersRepo(api, catalog, customers)
  val suppliers = SuppliersRepo(api, catalog)
  val reports = ReportsRepo(api)
  val admin = AdminRepo(api, session, catalog)

  /** Factory handed to WorkManager; null lets it fall back to its default worker creation. */
  val workerFactory: WorkerFactory = object : WorkerFactory() {
    override fun createWorker(
      appContext: Context,
      workerClassName: String,
      workerParameters: WorkerParameters,
    ): ListenableWorker? = null
  }

  /** Logs in via the API (stores the token), then loads the catalog and starts draining. */
  suspend fun login(username: String, pin: String) {
    // Usernames are trimmed and lowercased so " Dana " and "dana" reach the API as the same
    // account; the PIN is sent unchanged.
    val resp = api.login(LoginRequest(username = username.trim().lowercase(), pin = pin))
    // The session is stored before the catalog refresh, because the repos read it for their calls.
    session.onLogin(resp.user, resp.token)
    // Connectivity still starts after a failed catalog load, and a stale catalog is refreshed
    // later through refreshIfStale or the drain's onDelivered.
    runCatching { catalog.refresh() } // a failed catalog load doesn't fail the login
    withContext(Dispatchers.Main) { connectivity.start() }
  }

  suspend fun logout() {
    // NonCancellable lets the session clear and the sync stop finish even when the caller's
    // coroutine is cancelled, for example when the 401 callback's caller is torn down, so a stale
    // token is never left behind and syncing never outlives the session.
    withContext(NonCancellable) { session.clear() }
    withContext(NonCancellable + Dispatchers.Main) { connectivity.stop() }
  }

  /** Startup: if a session is stored, restart syncing and refresh a stale catalog. */
  fun start() {
    scope.launch {
      if (session.sessionOnce() != null) {
        // Connectivity start and stop always run on Main, both here and in login and logout.
        withContext(Dispatchers.Main) { connectivity.start() }
        catalog.refreshIfStale()
      }
    }
  }

  companion object {
    /**
     * System property naming the backend's base URL; without it ApiClient's default is used. Runs and
     * tests point it at the stub backend on this machine.
     */
    const val API_BASE_URL_PROPERTY = "amalim.api.baseUrl"

    /**
     * applicationContext keeps the graph from holding an Activity alive.
     */
    fun create(context: Context): AppGraph = AppGraph(context.applicationContext)
  }
}
