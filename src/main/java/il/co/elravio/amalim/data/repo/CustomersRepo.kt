package il.co.elravio.amalim.data.repo

import il.co.elravio.amalim.data.api.ApiClient
import il.co.elravio.amalim.data.api.CustomerDto
import il.co.elravio.amalim.data.api.CustomerUpsertRequest
import il.co.elravio.amalim.data.db.AmalimDatabase
import il.co.elravio.amalim.data.db.CustomerEntity
import kotlinx.coroutines.flow.Flow

/**
 * Customer book backed by the local cache; the REST API is used to refresh the cache and to
 * add/edit customers.
 */
class CustomersRepo(private val db: AmalimDatabase, private val api: ApiClient) {

    /** Live search over the cache. Blank query -> recent customers. */
    fun search(query: String): Flow<List<CustomerEntity>> =
        if (query.isBlank()) db.customers().recent() else db.customers().search(query.trim())

    /**
     * Emits null while the id is not cached.
     */
    fun byId(id: String): Flow<CustomerEntity?> = db.customers().byIdFlow(id)

    suspend fun byIdOnce(id: String): CustomerEntity? = db.customers().byId(id)

    /** Ask the server, upsert what it knows. Best-effort: failures are ignored. */
    suspend fun refresh(query: String?) {
        // Any API error, a null list or an empty query collapses here: a blank or whitespace query
        // is sent as null, and a failed call returns without touching the cache, so stale rows
        // stay visible.
        val r = runCatching { api.customers(query?.trim()?.ifEmpty { null }) }.getOrNull()?.customers ?: return
        db.customers().upsertAll(r.map { it.toEntity() })
    }

    /** Add a new customer. */
    suspend fun create(name: String, phone: String?, notes: String?): CustomerEntity {
        val dto = api.createCustomer(
            CustomerUpsertRequest(
                name.trim(),
                phone?.trim()?.ifEmpty { null },
                notes?.trim()?.ifEmpty { null },
            )
        ).customer
        // The cache is written only after the server accepted the change, so a failed request
        // throws and leaves local data untouched.
        db.customers().upsert(dto.toEntity())
        return dto.toEntity()
    }

    /** Edit a customer's details. */
    suspend fun update(id: String, name: String, phone: String?, notes: String?): CustomerEntity {
        val dto = api.patchCustomer(
            id,
            CustomerUpsertRequest(
                name.trim(),
                phone?.trim()?.ifEmpty { null },
                notes?.trim()?.ifEmpty { null },
            )
        ).customer
        // Same order as create: the server's returned record, not the caller's input, is what gets
        // cached and returned.
        db.customers().upsert(dto.toEntity())
        return dto.toEntity()
    }

    /** Upsert a single DTO into the cache. */
    suspend fun cache(dto: CustomerDto) {
        db.customers().upsert(dto.toEntity())
    }

    /**
     * Maps only id, name, phone and notes.
     */
    private fun CustomerDto.toEntity() = CustomerEntity(id, name, phone, notes)
}
