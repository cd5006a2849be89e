/*
 * Serializable wrapper that holds a list of transfer records under the key "transfers".
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TransfersResponse(val transfers: List<TransferDto>)
