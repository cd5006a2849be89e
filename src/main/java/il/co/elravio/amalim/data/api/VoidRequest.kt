/*
 * Serializable request body whose only field is a free-text reason.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidRequest(val reason: String)
