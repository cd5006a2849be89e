/*
 * Serializable product record; only id, kind, name and recommendedPrice must be present when
 * decoding.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * An omitted grade or avgCost decodes as null, isActive as true, and sortOrder as 0.
 */
@Serializable
data class ProductDto(
    val id: String,
    val kind: String,
    val name: String,
    val grade: String? = null,
    val recommendedPrice: Long,
    val avgCost: Long? = null,
    val isActive: Boolean = true,
    val sortOrder: Int = 0,
)
