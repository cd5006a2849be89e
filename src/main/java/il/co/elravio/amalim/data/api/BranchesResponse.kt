/*
 * Serializable wrapper whose only field, branches, holds a list of BranchDto entries.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class BranchesResponse(val branches: List<BranchDto>)
