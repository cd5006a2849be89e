/*
 * Serializable branch record; a missing isActive field decodes as true.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class BranchDto(
    val id: String,
    val name: String,
    val isActive: Boolean = true,
)
