/*
 * Wraps each backend endpoint in a suspend function that builds a path and query string,
 * serializes any request body with the supplied Json, and passes a Request.Builder factory to
 * execute. execute runs the blocking OkHttp call on the IO dispatcher and adds the Accept, version
 * and bearer headers. It reads the whole body, then either decodes it with the caller's serializer
 * or turns it into an ApiException through toException. The token supplier and the unauthorized
 * callback come from the owner, so the only state this class holds is the OkHttp client and the
 * Json instance, shared by every call.
 */
package il.co.elravio.amalim.data.api

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Typed client over the backend REST API (paths in Endpoints).
 * - Content-Type only on POST/PATCH; any 2xx status is success. DELETE and
 *   postEmpty accept an empty body.
 * - Error bodies are decoded as ApiError and surfaced via ApiException.
 * - On 401 for an authenticated request the unauthorized callback is invoked.
 *
 * Auth header: `Authorization: Bearer <token>`.
 */
class ApiClient(
    private val token: () -> String?,
    private val onUnauthorized: suspend () -> Unit,
    val json: Json,
    private val baseUrl: String = DEFAULT_BASE_URL,
) {
    /**
     * Used for every POST and PATCH body; GET and DELETE requests are built without a body, so
     * they carry no Content-Type.
     */
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * One client per ApiClient instance, reused by every call so OkHttp can pool connections. A
     * timeout shows up as an IOException thrown from execute, not as an ApiException.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(45, TimeUnit.SECONDS)
        .build()

    // ---- auth ----
    suspend fun login(body: LoginRequest): LoginResponse =
        post("/api/auth/login", body, LoginRequest.serializer(), LoginResponse.serializer(), auth = false)

    /**
     * Sent with auth, so a 401 here runs onUnauthorized before the ApiException reaches the
     * caller.
     */
    suspend fun me(): MeResponse =
        get("/api/auth/me", MeResponse.serializer())

    /**
     * Returns a TokenResponse, so callers may need to store the new token; this client only reads
     * tokens through the supplier. A 401 here means the current PIN was wrong, so it does not log out.
     */
    suspend fun changePin(body: ChangePinRequest): TokenResponse =
        post("/api/auth/change-pin", body, ChangePinRequest.serializer(), TokenResponse.serializer(), logoutOn401 = false)

    // ---- bootstrap ----
    suspend fun bootstrap(branchId: String? = null): BootstrapResponse =
        get("/api/bootstrap${buildQuery("branchId" to branchId)}", BootstrapResponse.serializer())

    // ---- products ----
    suspend fun products(includeInactive: Boolean): ProductsResponse =
        get(
            "/api/products${buildQuery("includeInactive" to (if (includeInactive) "true" else null))}",
            ProductsResponse.serializer(),
        )

    suspend fun createProduct(body: ProductCreateRequest): ProductResponse =
        post("/api/products", body, ProductCreateRequest.serializer(), ProductResponse.serializer())

    /**
     * Every patch call is authenticated and always runs onUnauthorized on a 401; unlike post,
     * patch has no flag to turn that off.
     */
    suspend fun patchProduct(id: String, body: ProductPatchRequest): ProductResponse =
        patch(Endpoints.product(id), body, ProductPatchRequest.serializer(), ProductResponse.serializer())

    /**
     * Returns Unit; any success body is read but discarded, and a blank body is accepted.
     */
    suspend fun deleteProduct(id: String) = delete(Endpoints.product(id))

    // ---- stock ----
    suspend fun stock(branchId: String): StockResponse =
        get("/api/stock${buildQuery("branchId" to branchId)}", StockResponse.serializer())

    /**
     * branchId and productId are required by the signature, but buildQuery still drops either one
     * if it is blank. The from and to filters are left out when null.
     */
    suspend fun movements(branchId: String, productId: String, from: String? = null, to: String? = null): MovementsResponse =
        get(
            "/api/stock/movements${buildQuery("branchId" to branchId, "productId" to productId, "from" to from, "to" to to)}",
            MovementsResponse.serializer(),
        )

    /**
     * Adjust and transfer both POST a JSON body and decode the server's reply into their own
     * response types.
     */
    suspend fun adjust(body: AdjustRequest): AdjustResponse =
        post("/api/stock/adjust", body, AdjustRequest.serializer(), AdjustResponse.serializer())

    suspend fun transfer(body: TransferRequest): TransferResponse =
        post("/api/stock/transfer", body, TransferRequest.serializer(), TransferResponse.serializer())

    /**
     * With only branchId given, the query is just ?branchId=...; from and to are appended only
     * when non-blank.
     */
    suspend fun transfers(branchId: String, from: String? = null, to: String? = null): TransfersResponse =
        get(
            "/api/stock/transfers${buildQuery("branchId" to branchId, "from" to from, "to" to to)}",
            TransfersResponse.serializer(),
        )

    // ---- suppliers / purchases ----
    suspend fun suppliers(includeInactive: Boolean): SuppliersResponse =
        get(
            "/api/suppliers${buildQuery("includeInactive" to (if (includeInactive) "true" else null))}",
            SuppliersResponse.serializer(),
        )

    suspend fun createSupplier(body: SupplierUpsertRequest): SupplierResponse =
        post("/api/suppliers", body, SupplierUpsertRequest.serializer(), SupplierResponse.serializer())

    /**
     * Create and patch reuse SupplierUpsertRequest, so a patch sends every field that the Json
     * instance encodes.
     */
    suspend fun patchSupplier(id: String, body: SupplierUpsertRequest): SupplierResponse =
        patch(Endpoints.supplier(id), body, SupplierUpsertRequest.serializer(), SupplierResponse.serializer())

    suspend fun createPurchase(body: PurchaseRequest): PurchaseResponse =
        post("/api/purchases", body, PurchaseRequest.serializer(), PurchaseResponse.serializer())

    suspend fun purchases(branchId: String, supplierId: String? = null, from: String? = null, to: String? = null): PurchasesResponse =
        get(
            "/api/purchases${buildQuery("branchId" to branchId, "supplierId" to supplierId, "from" to from, "to" to to)}",
            PurchasesResponse.serializer(),
        )

    /**
     * The id is put into the path by Endpoints.purchase and is not URL-encoded here.
     */
    suspend fun purchase(id: String): PurchaseResponse =
        get(Endpoints.purchase(id), PurchaseResponse.serializer())

    /**
     * The reason is wrapped in VoidRequest and POSTed; the reply is the updated purchase, decoded
     * the same way as a fetch.
     */
    suspend fun voidPurchase(id: String, reason: String): PurchaseResponse =
        post(Endpoints.purchaseVoid(id), VoidRequest(reason), VoidRequest.serializer(), PurchaseResponse.serializer())

    // ---- supplier payments ----
    suspend fun createSupplierPayment(body: SupplierPaymentRequest): SupplierPaymentResponse =
        post(
            "/api/supplier-payments",
            body,
            SupplierPaymentRequest.serializer(),
            SupplierPaymentResponse.serializer(),
        )

    /**
     * supplierId is required by the signature; the date range is optional.
     */
    suspend fun supplierPayments(supplierId: String, from: String? = null, to: String? = null): SupplierPaymentsResponse =
        get(
            "/api/supplier-payments${buildQuery("supplierId" to supplierId, "from" to from, "to" to to)}",
            SupplierPaymentsResponse.serializer(),
        )

    // ---- customers ----
    suspend fun customers(query: String?, limit: Int = 50): CustomersResponse =
        get(
            "/api/customers${buildQuery("q" to query, "limit" to limit.toString())}",
            CustomersResponse.serializer(),
        )

    /**
     * Customers use one upsert type for create and patch, as suppliers and branches do.
     */
    suspend fun createCustomer(body: CustomerUpsertRequest): CustomerResponse =
        post("/api/customers", body, CustomerUpsertRequest.serializer(), CustomerResponse.serializer())

    suspend fun patchCustomer(id: String, body: CustomerUpsertRequest): CustomerResponse =
        patch(Endpoints.customer(id), body, CustomerUpsertRequest.serializer(), CustomerResponse.serializer())

    // ---- sales ----
    suspend fun createSale(body: SaleRequest): SaleResponse =
        post("/api/sales", body, SaleRequest.serializer(), SaleResponse.serializer())

    /**
     * date is always passed, while from, to, userId and status narrow the result only when
     * non-blank. All values are sent exactly as the caller gives them.
     */
    suspend fun sales(
        branchId: String,
        date: String,
        from: String? = null,
        to: String? = null,
        userId: String? = null,
        status: String? = null,
    ): SalesResponse =
        get(
            "/api/sales${buildQuery(
                "branchId" to branchId,
                "date" to date,
                "from" to from,
                "to" to to,
                "userId" to userId,
                "status" to status,
            )}",
            SalesResponse.serializer(),
        )

    suspend fun sale(id: String): SaleResponse =
        get(Endpoints.sale(id), SaleResponse.serializer())

    /**
     * Same shape as voidPurchase: VoidRequest with the reason, returning the updated sale.
     */
    suspend fun voidSale(id: String, reason: String): SaleResponse =
        post(Endpoints.saleVoid(id), VoidRequest(reason), VoidRequest.serializer(), SaleResponse.serializer())

    // ---- preorders ----
    suspend fun createPreorder(body: PreorderRequest): PreorderResponse =
        post("/api/preorders", body, PreorderRequest.serializer(), PreorderResponse.serializer())

    /**
     * All three filters are nullable; with all of them null or blank the request is the bare
     * /api/preorders path.
     */
    suspend fun preorders(branchId: String?, status: String?, query: String?): PreordersResponse =
        get(
            "/api/preorders${buildQuery("branchId" to branchId, "status" to status, "q" to query)}",
            PreordersResponse.serializer(),
        )

    suspend fun preorder(id: String): PreorderResponse =
        get(Endpoints.preorder(id), PreorderResponse.serializer())

    suspend fun patchPreorder(id: String, body: PreorderPatchRequest): PreorderResponse =
        patch(Endpoints.preorder(id), body, PreorderPatchRequest.serializer(), PreorderResponse.serializer())

    /**
     * The deposit is a PaymentInput POSTed to the preorder's deposits path, and the reply is the
     * whole updated preorder.
     */
    suspend fun addDeposit(id: String, body: PaymentInput): PreorderResponse =
        post(Endpoints.preorderDeposits(id), body, PaymentInput.serializer(), PreorderResponse.serializer())

    /**
     * Has no payload: passing Unit makes post send the literal "{}", so the request still carries
     * a JSON body and Content-Type.
     */
    suspend fun markReady(id: String): PreorderResponse =
        post(Endpoints.preorderReady(id), Unit, Unit.serializer(), PreorderResponse.serializer())

    suspend fun cancelPreorder(id: String, body: CancelPreorderRequest): PreorderResponse =
        post(Endpoints.preorderCancel(id), body, CancelPreorderRequest.serializer(), PreorderResponse.serializer())

    /**
     * Returns a CollectResponse rather than a PreorderResponse, unlike the other preorder actions.
     */
    suspend fun collectPreorder(id: String, body: CollectRequest): CollectResponse =
        post(Endpoints.preorderCollect(id), body, CollectRequest.serializer(), CollectResponse.serializer())

    // ---- reports ----
    suspend fun dailyReport(branchId: String?, date: String?): DailyReport =
        get("/api/reports/daily${buildQuery("branchId" to branchId, "date" to date)}", DailyReport.serializer())

    /**
     * groupBy is passed through as given; this client does not check its value.
     */
    suspend fun salesReport(from: String, to: String, groupBy: String, branchId: String?): SalesReport =
        get(
            "/api/reports/sales${buildQuery("from" to from, "to" to to, "groupBy" to groupBy, "branchId" to branchId)}",
            SalesReport.serializer(),
        )

    /**
     * Takes no parameters, so the request never has a query string.
     */
    suspend fun stockReport(): StockReport =
        get("/api/reports/stock", StockReport.serializer())

    /**
     * Builds the same query as salesReport, but against the profitability path.
     */
    suspend fun profitReport(from: String, to: String, groupBy: String, branchId: String?): ProfitReport =
        get(
            "/api/reports/profitability${buildQuery("from" to from, "to" to to, "groupBy" to groupBy, "branchId" to branchId)}",
            ProfitReport.serializer(),
        )

    suspend fun debtsReport(): DebtsReport =
        get("/api/reports/supplier-debts", DebtsReport.serializer())

    // ---- admin: branches / users ----
    suspend fun branches(): BranchesResponse =
        get("/api/branches", BranchesResponse.serializer())

    /**
     * Branch create and patch share one request type.
     */
    suspend fun createBranch(body: BranchUpsertRequest): BranchResponse =
        post("/api/branches", body, BranchUpsertRequest.serializer(), BranchResponse.serializer())

    suspend fun patchBranch(id: String, body: BranchUpsertRequest): BranchResponse =
        patch(Endpoints.branch(id), body, BranchUpsertRequest.serializer(), BranchResponse.serializer())

    /**
     * A null branchId gives the unfiltered /api/users path.
     */
    suspend fun users(branchId: String?): UsersResponse =
        get("/api/users${buildQuery("branchId" to branchId)}", UsersResponse.serializer())

    suspend fun createUser(body: UserCreateRequest): UserResponse =
        post("/api/users", body, UserCreateRequest.serializer(), UserResponse.serializer())

    suspend fun patchUser(id: String, body: UserPatchRequest): UserResponse =
        patch(Endpoints.user(id), body, UserPatchRequest.serializer(), UserResponse.serializer())

    /**
     * Uses postEmpty, so the call returns Unit, ignores any success body and accepts a blank one.
     */
    suspend fun resetPin(id: String, newPin: String) =
        postEmpty(Endpoints.userResetPin(id), ResetPinRequest(newPin), ResetPinRequest.serializer())

    // =================================================================
    // Plumbing
    // =================================================================

    private fun buildQuery(vararg params: Pair<String, String?>): String {
        // Blank or null values are dropped and values are form-encoded; keys are not encoded.
        // Example: ("q" to "a b", "limit" to "50", "from" to null) gives "q=a+b" and "limit=50".
        val parts = params
            .filter { !it.second.isNullOrBlank() }
            .map { (k, v) -> "$k=${java.net.URLEncoder.encode(v, "UTF-8")}" }
        // With nothing left the path gets no "?" at all; otherwise the example above becomes
        // "?q=a+b&limit=50".
        return if (parts.isEmpty()) "" else "?" + parts.joinToString("&")
    }

    /**
     * GET is always authenticated and always uses the default 401 handling.
     */
    private suspend fun <T> get(path: String, out: KSerializer<T>): T =
        execute(out, auth = true) { Request.Builder().url(baseUrl + path).get() }

    /**
     * The auth and logoutOn401 flags exist only on post; login clears auth and changePin clears
     * logoutOn401.
     */
    private suspend fun <B, T> post(
        path: String,
        body: B,
        ser: KSerializer<B>,
        out: KSerializer<T>,
        auth: Boolean = true,
        logoutOn401: Boolean = true,
    ): T {
        // Encoding happens on the caller's dispatcher before any request is built, so a
        // serialization error is thrown without any network traffic.
        val s = if (body is Unit) "{}" else json.encodeToString(ser, body)
        // The builder lambda is only invoked inside execute, on the IO dispatcher.
        return execute(out, auth = auth, logoutOn401 = logoutOn401) {
            Request.Builder().url(baseUrl + path).post(s.toRequestBody(jsonType))
        }
    }

    private suspend fun <B, T> patch(
        path: String,
        body: B,
        ser: KSerializer<B>,
        out: KSerializer<T>,
    ): T {
        // Unlike post, there is no Unit shortcut, so the body is always encoded through ser.
        val s = json.encodeToString(ser, body)
        return execute(out, auth = true) {
            Request.Builder().url(baseUrl + path).patch(s.toRequestBody(jsonType))
        }
    }

    /**
     * Used when a success reply carries nothing the caller needs; the decoded object is thrown
     * away.
     */
    private suspend fun <B> postEmpty(path: String, body: B, ser: KSerializer<B>) {
        val s = json.encodeToString(ser, body)
        // The reply is decoded as a JsonObject only to check it, so a non-blank success body must
        // still be a JSON object.
        execute(JsonObject.serializer(), auth = true, allowEmpty = true) {
            Request.Builder().url(baseUrl + path).post(s.toRequestBody(jsonType))
        }
    }

    private suspend fun delete(path: String) {
        // DELETE sends no body; the reply is handled as in postEmpty.
        execute(JsonObject.serializer(), auth = true, allowEmpty = true) {
            Request.Builder().url(baseUrl + path).delete()
        }
    }

    /**
     * Central path for every request; errors are thrown, never returned.
     */
    private suspend fun <T> execute(
        out: KSerializer<T>,
        auth: Boolean = true,
        allowEmpty: Boolean = false,
        logoutOn401: Boolean = true,
        build: () -> Request.Builder,
    ): T = withContext(Dispatchers.IO) {
        // header() replaces any existing value with the same name, so these two headers are set
        // only once.
        val builder = build()
            .header("Accept", "application/json")
            .header("X-App-Version", "1.0.0")
        // If the supplier returns null, the request goes without Authorization, but it still
        // counts as authenticated for the 401 handling below.
        if (auth) token()?.let { builder.header("Authorization", "Bearer $it") }
        // use closes the response even if reading the body fails; a missing body becomes "", so
        // raw is never null.
        val (code, raw) = http.newCall(builder.build()).execute().use { resp ->
            resp.code to resp.body?.string().orEmpty()
        }
        // The callback runs before the throw, so the session has already been handled when the
        // caller sees the exception. Requests with auth or logoutOn401 set to false skip this
        // step.
        if (code == 401 && auth && logoutOn401) {
            onUnauthorized()
            throw toException(code, raw)
        }
        // Every other status outside 200–299, including a 401 that skipped the callback, becomes
        // an ApiException.
        if (code !in 200..299) throw toException(code, raw)
        // An allowed empty body is decoded as an empty JSON object.
        if (allowEmpty && raw.isBlank()) {
            // With the JsonObject serializer used by postEmpty and delete, this decodes to an
            // empty object.
            return@withContext json.decodeFromString(out, "{}")
        }
        // A malformed or non-matching success body throws a serialization exception, not an
        // ApiException. Without allowEmpty, a blank 2xx body also fails here.
        json.decodeFromString(out, raw)
    }

    /**
     * Internal, so other code in the module can build the same exception from a status and a body.
     */
    internal fun toException(code: Int, raw: String): ApiException {
        // runCatching turns any decode failure, such as an HTML page or an empty body, into a null
        // envelope, so a fallback message is always produced.
        val env = runCatching { json.decodeFromString(ApiError.serializer(), raw) }.getOrNull()
        // Example: a 404 with {"error":"not_found"} gives code and message "not_found" and
        // retryable false, while a 503 with a non-JSON body gives code null, message "HTTP 503"
        // and retryable true.
        return ApiException(
            status = code,
            code = env?.code ?: env?.error,
            // Prefer the server's `message`, fall back to the short `error` string.
            message = env?.message ?: env?.error ?: "HTTP $code",
            retryable = code >= 500 || code == 429 || code == 408,
        )
    }

    companion object {
        /** The production backend. */
        const val DEFAULT_BASE_URL = "https://pos-backend.example"

        /**
         * Tolerant settings: unknown keys are ignored, null properties are left out when encoding,
         * and defaults are always written. coerceInputValues makes an invalid value, such as a
         * null for a non-null property or an unknown enum constant, fall back to the property's
         * default.
         */
        val defaultJson = Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            encodeDefaults = true
            coerceInputValues = true
        }
    }
}
