/*
 * Serializable request body for changing a user; every field is nullable and defaults to null, so
 * callers fill in only what changes.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UserPatchRequest(
    val displayName: String? = null,
    val branchId: String? = null,
    val isManager: Boolean? = null,
    val isActive: Boolean? = null,
)
