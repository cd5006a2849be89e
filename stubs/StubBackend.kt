/*
 * Stub backend: a stand-in for the app's backend REST API (the paths ApiClient calls under
 * /api/...), kept in memory and served by the JDK's own HTTP server on 127.0.0.1. The real server
 * can't be had, so this one does the work the app's callers expect on in-memory data; it starts
 * empty but for the seed below, and forgets everything when stopped.
 *
 * Run alone: `main` (port in args[0], default 8080). In tests: `StubBackend().start()` and point
 * ApiClient's baseUrl at [StubBackend.baseUrl].
 */
package il.co.elravio.amalim.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DateTimeException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// ---- seed: all a run needs to sign in ----

/** The one branch the backend starts with. */
const val SEED_BRANCH_ID = "b1"
const val SEED_BRANCH_NAME = "סניף ראשי"

/** The one manager the backend starts with, homed at [SEED_BRANCH_ID]. */
const val SEED_MANAGER_ID = "u1"
const val SEED_MANAGER_USERNAME = "admin"
const val SEED_MANAGER_DISPLAY_NAME = "מנהל"
const val SEED_MANAGER_PIN = "1234"

/** An error answered as `{error, code, message}` with [status], as ApiClient.toException reads it. */
class StubFail(val status: Int, val code: String, message: String) : RuntimeException(message)

/**
 * The stub server. One instance, one in-memory store; every request runs under one lock, so it is
 * safe to call from any thread and to start in-process beside the code under test.
 */
class StubBackend {
    private val lock = Any()
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        encodeDefaults = true
    }
    private val store = StubStore(json)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The port it listens on; only valid after [start]. */
    val port: Int get() = server?.address?.port ?: error("stub backend not started")

    /** What ApiClient's baseUrl is set to; ApiClient appends paths that start with "/api/". */
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Listens on 127.0.0.1:[port] (0 = any free port) and returns this. */
    fun start(port: Int = 0): StubBackend {
        check(server == null) { "stub backend already started" }
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { ex -> handle(ex) }
        http.executor = pool
        http.start()
        server = http
        executor = pool
        return this
    }

    /** Stops listening at once. The data stays with this instance; a new StubBackend starts from the seed. */
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            val call = Call(
                method = ex.requestMethod.uppercase(),
                path = ex.requestURI.rawPath.trim('/').split('/').filter { it.isNotEmpty() }.map { decode(it) },
                query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                    .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) },
                text = ex.requestBody.readBytes().decodeToString(),
                token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim(),
            )
            200 to synchronized(lock) { route(call) }
        } catch (e: StubFail) {
            e.status to error(e.code, e.message.orEmpty())
        } catch (e: IllegalArgumentException) {
            // Covers bodies that do not decode (SerializationException) and bad numbers.
            400 to error("bad_request", e.message ?: "Bad request")
        } catch (e: DateTimeException) {
            400 to error("bad_request", e.message ?: "Bad date")
        } catch (e: Exception) {
            500 to error("server_error", e.toString())
        }
        val bytes = json.encodeToString(JsonElement.serializer(), body).encodeToByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun error(code: String, message: String) =
        JsonObject(mapOf("error" to JsonPrimitive(code), "code" to JsonPrimitive(code), "message" to JsonPrimitive(message)))

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    /** One request: [path] is the decoded segments, "api" included. */
    private class Call(
        val method: String,
        val path: List<String>,
        val query: Map<String, String>,
        val text: String,
        val token: String?,
    ) {
        /** A query parameter; a blank one counts as absent, as ApiClient drops them. */
        fun q(name: String): String? = query[name]?.takeIf { it.isNotBlank() }

        /** True when this is [method] on `/api/` + [pattern], where "*" matches one segment. */
        fun at(method: String, vararg pattern: String): Boolean =
            this.method == method && path.size == pattern.size + 1 && path[0] == "api" &&
                pattern.indices.all { pattern[it] == "*" || pattern[it] == path[it + 1] }

        /** The id in the path, as in `/api/sales/{id}/void`. */
        val id: String get() = path[2]
    }

    private inline fun <reified T> Call.body(): T = json.decodeFromString(text.ifBlank { "{}" })

    /** Maps each path ApiClient calls to the store; every path but login needs a token. */
    private fun route(c: Call): JsonElement {
        val s = store
        if (c.at("POST", "auth", "login")) return s.login(c.body())
        val me = s.authenticate(c.token)
        return when {
            c.at("GET", "auth", "me") -> s.me(me)
            c.at("POST", "auth", "change-pin") -> s.changePin(me, c.token!!, c.body())
            c.at("GET", "bootstrap") -> s.bootstrap(me, c.q("branchId"))

            c.at("GET", "products") -> s.products(c.q("includeInactive") == "true")
            c.at("POST", "products") -> s.createProduct(c.body())
            c.at("PATCH", "products", "*") -> s.patchProduct(c.id, c.body())
            c.at("DELETE", "products", "*") -> s.deleteProduct(c.id)

            c.at("GET", "stock") -> s.stock(c.q("branchId") ?: me.branchId)
            c.at("GET", "stock", "movements") -> s.movements(c.q("branchId"), c.q("productId"), c.q("from"), c.q("to"))
            c.at("POST", "stock", "adjust") -> s.adjust(me, c.body())
            c.at("POST", "stock", "transfer") -> s.transfer(me, c.body())
            c.at("GET", "stock", "transfers") -> s.transfers(c.q("branchId"), c.q("from"), c.q("to"))

            c.at("GET", "suppliers") -> s.suppliers(c.q("includeInactive") == "true")
            c.at("POST", "suppliers") -> s.createSupplier(c.body())
            c.at("PATCH", "suppliers", "*") -> s.patchSupplier(c.id, c.body())
            c.at("POST", "purchases") -> s.createPurchase(me, c.body())
            c.at("GET", "purchases") -> s.purchases(c.q("branchId"), c.q("supplierId"), c.q("from"), c.q("to"))
            c.at("GET", "purchases", "*") -> s.purchase(c.id)
            c.at("POST", "purchases", "*", "void") -> s.voidPurchase(me, c.id, c.body())
            c.at("POST", "supplier-payments") -> s.createSupplierPayment(me, c.body())
            c.at("GET", "supplier-payments") -> s.supplierPayments(c.q("supplierId"), c.q("from"), c.q("to"))

            c.at("GET", "customers") -> s.customers(c.q("q"), c.q("limit")?.toInt() ?: 50)
            c.at("POST", "customers") -> s.createCustomer(c.body())
            c.at("PATCH", "customers", "*") -> s.patchCustomer(c.id, c.body())

            c.at("POST", "sales") -> s.createSale(me, c.body())
            c.at("GET", "sales") -> s.sales(c.q("branchId"), c.q("date"), c.q("from"), c.q("to"), c.q("userId"), c.q("status"))
            c.at("GET", "sales", "*") -> s.sale(c.id)
            c.at("POST", "sales", "*", "void") -> s.voidSale(me, c.id, c.body())

            c.at("POST", "preorders") -> s.createPreorder(me, c.body())
            c.at("GET", "preorders") -> s.preorders(c.q("branchId"), c.q("status"), c.q("q"))
            c.at("GET", "preorders", "*") -> s.preorder(c.id)
            c.at("PATCH", "preorders", "*") -> s.patchPreorder(c.id, c.body())
            c.at("POST", "preorders", "*", "deposits") -> s.addDeposit(c.id, c.body())
            c.at("POST", "preorders", "*", "ready") -> s.markReady(c.id)
            c.at("POST", "preorders", "*", "cancel") -> s.cancelPreorder(c.id, c.body())
            c.at("POST", "preorders", "*", "collect") -> s.collectPreorder(me, c.id, c.body())

            c.at("GET", "reports", "daily") -> s.dailyReport(c.q("branchId"), c.q("date"))
            c.at("GET", "reports", "sales") -> s.salesReport(c.q("from"), c.q("to"), c.q("groupBy") ?: "day", c.q("branchId"))
            c.at("GET", "reports", "profitability") ->
                s.profitReport(c.q("from"), c.q("to"), c.q("groupBy") ?: "kind", c.q("branchId"))
            c.at("GET", "reports", "stock") -> s.stockReport()
            c.at("GET", "reports", "supplier-debts") -> s.debtsReport()

            c.at("GET", "branches") -> s.branches()
            c.at("POST", "branches") -> s.createBranch(c.body())
            c.at("PATCH", "branches", "*") -> s.patchBranch(c.id, c.body())
            c.at("GET", "users") -> s.users(c.q("branchId"))
            c.at("POST", "users") -> s.createUser(c.body())
            c.at("PATCH", "users", "*") -> s.patchUser(me, c.id, c.body())
            c.at("POST", "users", "*", "reset-pin") -> s.resetPin(c.id, c.body())

            else -> throw StubFail(404, "not_found", "No route ${c.method} /${c.path.joinToString("/")}")
        }
    }
}

/** Starts the stub backend on the port in args[0] (default 8080) and blocks. */
fun main(args: Array<String>) {
    val backend = StubBackend().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stub backend on ${backend.baseUrl}: sign in as $SEED_MANAGER_USERNAME, PIN $SEED_MANAGER_PIN")
    Thread.currentThread().join()
}
