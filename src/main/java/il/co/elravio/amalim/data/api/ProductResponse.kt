/*
 * Serializable payload pairing one product with its set components; a missing components field
 * decodes as an empty list.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ProductResponse(
    val product: ProductDto,
    val components: List<SetComponentDto> = emptyList(),
)
