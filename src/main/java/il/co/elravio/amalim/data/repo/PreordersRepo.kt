/*
 * Each method forwards to one ApiClient preorder call and, except collect, returns only the
 * preorder field of the response. Side effects run only after the call returns, so a thrown API
 * error skips both customer caching and the catalog refresh. addDeposit and markReady neither
 * cache customers nor refresh the catalog.
 */
package il.co.elravio.amalim.data.repo

import il.co.elravio.amalim.data.api.ApiClient
import il.co.elravio.amalim.data.api.CancelPreorderRequest
import il.co.elravio.amalim.data.api.CollectRequest
import il.co.elravio.amalim.data.api.CollectResponse
import il.co.elravio.amalim.data.api.PaymentInput
import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.data.api.PreorderPatchRequest
import il.co.elravio.amalim.data.api.PreorderRequest

/** Preorder API calls; customers in responses are cached, and create/update/cancel/collect refresh the catalog. */
class PreordersRepo(
    private val api: ApiClient,
    private val catalog: CatalogRepo,
    private val customers: CustomersRepo,
) {
    /**
     * onEach caches every non-null customer and still returns the same list.
     */
    suspend fun list(branchId: String?, status: String?, query: String?): List<PreorderDto> =
        api.preorders(branchId, status, query).preorders.onEach { p -> p.customer?.let { customers.cache(it) } }

    suspend fun get(id: String): PreorderDto =
        api.preorder(id).preorder.also { p -> p.customer?.let { customers.cache(it) } }

    suspend fun create(body: PreorderRequest): PreorderDto =
        api.createPreorder(body).preorder.also { p ->
            p.customer?.let { customers.cache(it) }
            // The refresh runs after the customer is cached, once the created preorder is in hand.
            catalog.refreshQuietly()
        }

    /**
     * Unlike create, this does not cache the patched preorder's customer.
     */
    suspend fun update(id: String, body: PreorderPatchRequest): PreorderDto =
        api.patchPreorder(id, body).preorder.also { catalog.refreshQuietly() }

    suspend fun addDeposit(id: String, deposit: PaymentInput) = api.addDeposit(id, deposit).preorder

    suspend fun markReady(id: String) = api.markReady(id).preorder

    suspend fun cancel(id: String, reason: String, refundDeposit: Boolean) =
        api.cancelPreorder(id, CancelPreorderRequest(reason, refundDeposit)).preorder
            .also { catalog.refreshQuietly() }

    /**
     * Returns the whole CollectResponse rather than a single preorder.
     */
    suspend fun collect(id: String, body: CollectRequest): CollectResponse =
        api.collectPreorder(id, body).also { catalog.refreshQuietly() }
}
