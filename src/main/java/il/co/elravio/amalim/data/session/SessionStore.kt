/*
 * Keeps the signed-in user's profile, home and active branch, and last bootstrap time in a
 * Preferences DataStore, while the token goes through SecretStore. Reads are flows mapped from the
 * DataStore data, and each Once variant suspends for the first emitted snapshot. onLogin writes
 * the token, then every profile field, and drops the bootstrap time. onUser refreshes fields from
 * a later user record without touching user id or username. clear wipes the token and all
 * preferences.
 */
package il.co.elravio.amalim.data.session

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import il.co.elravio.amalim.data.api.UserDto

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** The session's DataStore file; one per process, as DataStore requires. */
val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "session")

/** Persists the signed-in user's session in DataStore; the token itself lives in [SecretStore]. */
class SessionStore(private val context: Context, private val secrets: SecretStore) {

    private val ds: DataStore<Preferences> get() = context.sessionDataStore

    // No session unless both the user id and home branch are stored; the active branch
    // falls back to the home branch.
    val session: Flow<UserSession?> = ds.data.map { prefs ->
        val id = prefs[Keys.userId] ?: return@map null
        // A stored user id without a home branch still yields a null session.
        val homeBranchId = prefs[Keys.homeBranchId] ?: return@map null
        UserSession(
            id,
            prefs[Keys.username] ?: "",
            prefs[Keys.displayName] ?: "",
            prefs[Keys.isManager] ?: false,
            homeBranchId,
            prefs[Keys.activeBranchId] ?: homeBranchId,
        )
    }
    // Null whenever there is no session; otherwise never null, thanks to the home-branch fallback.
    val activeBranchId: Flow<String?> = session.map { it?.activeBranchId }
    val lastBootstrapAt: Flow<Long?> = ds.data.map { it[Keys.lastBootstrapAt] }

    // first() takes the current snapshot and stops collecting.
    suspend fun sessionOnce(): UserSession? = session.first()
    suspend fun activeBranchOnce(): String? = sessionOnce()?.activeBranchId

    suspend fun lastBootstrapOnce(): Long? = lastBootstrapAt.first()

    fun token(): String? = secrets.token()

    suspend fun onLogin(user: UserDto, token: String) {
        // The token is stored before the edit runs, so if the edit throws, the new token remains
        // while the preferences keep their old values.
        secrets.setToken(token)
        ds.edit { prefs ->
            prefs[Keys.userId] = user.id
            prefs[Keys.username] = user.username
            prefs[Keys.displayName] = user.displayName
            prefs[Keys.isManager] = user.isManager
            prefs[Keys.homeBranchId] = user.branchId
            // Resets the active branch on each login, so a branch switched to in an earlier
            // session does not carry over.
            prefs[Keys.activeBranchId] = user.branchId
            // A fresh login always schedules a first bootstrap.
            prefs.remove(Keys.lastBootstrapAt)
        }
    }

    // Without a stored user id, these writes leave the session null.
    suspend fun onUser(user: UserDto) {
        ds.edit { prefs ->
            prefs[Keys.displayName] = user.displayName
            prefs[Keys.isManager] = user.isManager
            prefs[Keys.homeBranchId] = user.branchId
            // Managers keep whichever branch they switched to; others snap to their own branch.
            if (!user.isManager) {
                // Example: a manager homed at A who switched to B, now reported at C, gets home C
                // and active B; a non-manager gets C for both.
                prefs[Keys.activeBranchId] = user.branchId
            }
        }
    }

    suspend fun setToken(token: String?) {
        secrets.setToken(token)
    }

    suspend fun setActiveBranch(branchId: String) = ds.edit { it[Keys.activeBranchId] = branchId }
    // Wall-clock milliseconds since the epoch.
    suspend fun setBootstrappedNow() = ds.edit { it[Keys.lastBootstrapAt] = System.currentTimeMillis() }

    suspend fun clear() {
        secrets.setToken(null)
        // Removes every key, so session, activeBranchId and lastBootstrapAt all emit null
        // afterwards.
        ds.edit { it.clear() }
    }

    // These strings are the stored key names; renaming one leaves values saved under the old name
    // unread.
    private object Keys {
        val userId = stringPreferencesKey("user_id")
        val username = stringPreferencesKey("username")
        val displayName = stringPreferencesKey("display_name")
        val isManager = booleanPreferencesKey("is_manager")
        val homeBranchId = stringPreferencesKey("home_branch_id")
        val activeBranchId = stringPreferencesKey("active_branch_id")
        val lastBootstrapAt = longPreferencesKey("last_bootstrap_at")
    }
}
