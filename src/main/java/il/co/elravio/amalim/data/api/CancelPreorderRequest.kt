/*
 * Serializable body with a free-text reason and a refundDeposit true/false flag.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CancelPreorderRequest(val reason: String, val refundDeposit: Boolean)
