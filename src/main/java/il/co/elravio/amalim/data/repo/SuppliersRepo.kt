/*
 * Wraps ApiClient calls for suppliers, goods receiving and supplier payments, returning the
 * server's DTOs taken out of their response envelopes. Writes to suppliers and purchases go to the
 * server first and then call catalog.refreshQuietly, so the refresh runs only after the API call
 * returns without throwing. The local supplier list comes from CatalogRepo as a Flow, while every
 * other read goes to the server on each call.
 */
package il.co.elravio.amalim.data.repo

import il.co.elravio.amalim.data.api.ApiClient
import il.co.elravio.amalim.data.api.PurchaseDto
import il.co.elravio.amalim.data.api.PurchaseLineInput
import il.co.elravio.amalim.data.api.PurchaseRequest
import il.co.elravio.amalim.data.api.PurchaseResponse
import il.co.elravio.amalim.data.api.SupplierDto
import il.co.elravio.amalim.data.api.SupplierPaymentDto
import il.co.elravio.amalim.data.api.SupplierPaymentRequest
import il.co.elravio.amalim.data.api.SupplierUpsertRequest
import il.co.elravio.amalim.data.db.SupplierEntity
import kotlinx.coroutines.flow.Flow

/**
 * Suppliers + purchases (receiving goods) + supplier payments.
 * Purchases/payments are read from the server; the local catalog cache is
 * refreshed after each change.
 */
class SuppliersRepo(
    private val api: ApiClient,
    private val catalog: CatalogRepo,
) {
    /**
     * Cached list that changes only when the catalog refreshes, unlike suppliersLive, which asks
     * the server every time.
     */
    fun suppliers(): Flow<List<SupplierEntity>> = catalog.suppliers()

    suspend fun suppliersLive(includeInactive: Boolean = false): List<SupplierDto> =
        api.suppliers(includeInactive).suppliers

    suspend fun create(name: String, phone: String?, notes: String?): SupplierDto {
        // After trimming, a blank phone or notes value becomes null, e.g. "  " turns into null,
        // while the name is only trimmed.
        val s = api.createSupplier(
            SupplierUpsertRequest(
                name = name.trim(),
                phone = phone?.trim()?.ifEmpty { null },
                notes = notes?.trim()?.ifEmpty { null },
            ),
        ).supplier
        catalog.refreshQuietly()
        return s
    }

    /**
     * The body is sent as given, with none of the trimming that create applies.
     */
    suspend fun update(id: String, body: SupplierUpsertRequest): SupplierDto {
        val s = api.patchSupplier(id, body).supplier
        catalog.refreshQuietly()
        return s
    }

    /**
     * The two trailing nulls leave the remaining purchase filters of api.purchases unset.
     */
    suspend fun purchases(branchId: String, supplierId: String?): List<PurchaseDto> =
        api.purchases(branchId, supplierId, null, null).purchases

    suspend fun purchase(id: String): PurchaseDto = api.purchase(id).purchase

    suspend fun receive(
        supplierId: String,
        branchId: String,
        note: String?,
        lines: List<PurchaseLineInput>,
    ): PurchaseResponse {
        // Returns the whole PurchaseResponse rather than only the purchase.
        val res = api.createPurchase(
            PurchaseRequest(
                supplierId = supplierId,
                branchId = branchId,
                note = note,
                lines = lines,
            ),
        )
        catalog.refreshQuietly()
        return res
    }

    suspend fun voidPurchase(id: String, reason: String): PurchaseDto {
        val p = api.voidPurchase(id, reason).purchase
        catalog.refreshQuietly()
        return p
    }

    suspend fun payments(supplierId: String): List<SupplierPaymentDto> =
        api.supplierPayments(supplierId, null, null).payments

    /**
     * Unlike the supplier and purchase writes, no catalog refresh follows a payment.
     */
    suspend fun pay(
        supplierId: String,
        amount: Long,
        method: String,
        note: String?,
    ): SupplierPaymentDto = api.createSupplierPayment(
        SupplierPaymentRequest(
            supplierId = supplierId,
            amount = amount,
            method = method,
            note = note,
        ),
    ).payment
}
