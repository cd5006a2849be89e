/*
 * Serializable pair of the current PIN and the new PIN, both as strings.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ChangePinRequest(val currentPin: String, val newPin: String)
