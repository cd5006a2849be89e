/*
 * Serializable row pairing a supplier id and name with its purchased, paid and debt totals.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

@Serializable
data class DebtRow(
    val supplierId: String,
    val name: String,
    val purchased: Long,
    val paid: Long,
    val debt: Long,
)
