package il.co.elravio.amalim.data.session

import android.content.Context

/**
 * Holds the bearer token in the app's private preferences. Reads are plain calls, because the API
 * client asks for the token on every request from a non-suspending supplier.
 */
class SecretStore(context: Context) {
    private val prefs = context.getSharedPreferences("amalim_secrets", Context.MODE_PRIVATE)

    fun token(): String? = prefs.getString(KEY_TOKEN, null)

    /** Null removes the stored token. Committed synchronously, so the next request sees it. */
    fun setToken(token: String?) {
        prefs.edit().apply { if (token == null) remove(KEY_TOKEN) else putString(KEY_TOKEN, token) }.commit()
    }

    private companion object {
        const val KEY_TOKEN = "token"
    }
}
