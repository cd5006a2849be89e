/*
 * Serializable input carrying a new customer's name and optional phone.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Phone defaults to null when the caller omits it.
 */
@Serializable
data class NewCustomerInput(
    val name: String,
    val phone: String? = null,
)
