package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * A supplier as the server sends it. A missing isActive decodes as active.
 */
@Serializable
data class SupplierDto(
    val id: String,
    val name: String,
    val phone: String? = null,
    val notes: String? = null,
    val isActive: Boolean = true,
)
