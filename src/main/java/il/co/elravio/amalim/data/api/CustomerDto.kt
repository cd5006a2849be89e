package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * A customer as the server sends it; phone and notes may be absent.
 */
@Serializable
data class CustomerDto(
    val id: String,
    val name: String,
    val phone: String? = null,
    val notes: String? = null,
)
