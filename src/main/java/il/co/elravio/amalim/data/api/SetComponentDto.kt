/*
 * Serializable link from a set product to one component product, with the quantity of that
 * component.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SetComponentDto(
    val setProductId: String,
    val componentProductId: String,
    val qty: Int,
)
