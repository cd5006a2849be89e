/*
 * Serializable wrapper that carries a list of movement records.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Each entry decodes as a MovementDto.
 */
@Serializable
data class MovementsResponse(
    val movements: List<MovementDto>,
)
