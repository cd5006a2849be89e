package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/** Admin: users response */
@Serializable
data class UsersResponse(val users: List<UserAdminDto>)
