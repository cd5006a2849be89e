/*
 * Serializable request with a required reason and AdjustLine list; branchId and note are optional.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AdjustRequest(
    val branchId: String? = null,
    val reason: String,
    val note: String? = null,
    val lines: List<AdjustLine>,
)
