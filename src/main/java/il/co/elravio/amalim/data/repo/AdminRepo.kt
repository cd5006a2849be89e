/*
 * Wraps admin API calls for PIN changes, branches and users, returning the DTO inside each
 * response. Changing a PIN stores the token the server returns. Branch create and update call the
 * catalog's refreshQuietly only after the API call returns, so a request that throws skips the
 * refresh.
 */
package il.co.elravio.amalim.data.repo

import il.co.elravio.amalim.data.api.ApiClient
import il.co.elravio.amalim.data.api.BranchDto
import il.co.elravio.amalim.data.api.BranchUpsertRequest
import il.co.elravio.amalim.data.api.ChangePinRequest
import il.co.elravio.amalim.data.api.UserAdminDto
import il.co.elravio.amalim.data.api.UserCreateRequest
import il.co.elravio.amalim.data.api.UserPatchRequest
import il.co.elravio.amalim.data.session.SessionStore

/**
 * Thin admin API wrapper. Always unwraps the `{user}`/`{branch}` envelope.
 */
class AdminRepo(private val api: ApiClient, private val session: SessionStore, private val catalog: CatalogRepo) {
    /**
     * If the server call throws, setToken is never reached and the stored token stays as it was.
     */
    suspend fun changePin(currentPin: String, newPin: String) {
        val b = api.changePin(ChangePinRequest(currentPin, newPin))
        session.setToken(b.token) // store the token returned for the new PIN
    }

    // ---- manager screen ----
    // Branch create/update refresh the local catalog afterwards.
    suspend fun branches(): List<BranchDto> = api.branches().branches

    suspend fun createBranch(name: String): BranchDto {
        val b = api.createBranch(BranchUpsertRequest(name = name.trim())).branch
        catalog.refreshQuietly(); return b
    }

    suspend fun updateBranch(id: String, name: String?, isActive: Boolean?): BranchDto {
        // A null name or isActive passes through as null, and only a non-null name is trimmed, so
        // " Main " is sent as "Main".
        val b = api.patchBranch(id, BranchUpsertRequest(name = name?.trim(), isActive = isActive)).branch
        catalog.refreshQuietly(); return b
    }

    suspend fun users(branchId: String? = null): List<UserAdminDto> = api.users(branchId).users
    suspend fun createUser(body: UserCreateRequest): UserAdminDto = api.createUser(body).user
    suspend fun updateUser(id: String, body: UserPatchRequest): UserAdminDto = api.patchUser(id, body).user
    suspend fun resetPin(id: String, newPin: String) { api.resetPin(id, newPin) }
}
