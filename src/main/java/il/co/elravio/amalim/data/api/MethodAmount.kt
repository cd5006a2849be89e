/*
 * Serializable pairing of a method string with a Long amount.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class MethodAmount(val method: String, val amount: Long)
