package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * One component of a set in a product create or patch request: the product and how many of it the
 * set holds.
 */
@Serializable
data class ComponentInput(
    val productId: String,
    val qty: Int,
)
