/*
 * Serializable upsert body; both fields are nullable and default to null.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class BranchUpsertRequest(
    val name: String? = null,
    val isActive: Boolean? = null,
)
