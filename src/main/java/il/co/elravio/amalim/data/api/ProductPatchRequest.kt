package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Partial update of a product. Every field is optional and defaults to null,
 * meaning the field is not being changed.
 */
@Serializable
data class ProductPatchRequest(
    val name: String? = null,
    val grade: String? = null,
    val recommendedPrice: Long? = null,
    val avgCost: Long? = null,
    val sortOrder: Int? = null,
    val isActive: Boolean? = null,
    val components: List<ComponentInput>? = null,
)
