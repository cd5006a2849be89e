package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/** A list of preorders. */
@Serializable
data class PreordersResponse(
    val preorders: List<PreorderDto>,
)
