/*
 * Serializable wrapper that holds exactly one branch under the branch key.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class BranchResponse(val branch: BranchDto)
