/*
 * Serializable user account record with id, username, display name, manager flag, branch, active
 * status and an optional last login.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * isActive and lastLoginAt have default values, so input being decoded may leave them out.
 */
@Serializable
data class UserAdminDto(
    val id: String,
    val username: String,
    val displayName: String,
    val isManager: Boolean,
    val branchId: String,
    val isActive: Boolean = true,
    val lastLoginAt: String? = null,
)
