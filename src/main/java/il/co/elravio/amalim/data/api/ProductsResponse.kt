/*
 * Serializable payload holding a product list plus set components; a missing setComponents field
 * decodes as an empty list.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ProductsResponse(
    val products: List<ProductDto>,
    val setComponents: List<SetComponentDto> = emptyList(),
)
