/*
 * Holds the data for a product-creation request, where kind, name and recommendedPrice are
 * required.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent from decoded input.
 */
@Serializable
data class ProductCreateRequest(
    val kind: String,
    val name: String,
    val grade: String? = null,
    val recommendedPrice: Long,
    val avgCost: Long? = null,
    val sortOrder: Int? = null,
    val components: List<ComponentInput>? = null,
)
