package il.co.elravio.amalim.data.session

/**
 * The signed-in user as [SessionStore] keeps it. The active branch is where the user works now; a
 * manager may switch it away from the home branch.
 */
data class UserSession(
    val userId: String,
    val username: String,
    val displayName: String,
    val isManager: Boolean,
    val homeBranchId: String,
    val activeBranchId: String,
) {
    companion object {
        /**
         * Stands for "not read from storage yet"; the root compares it by identity, so no stored
         * session can be mistaken for it.
         */
        val Undecided: UserSession? = UserSession("", "", "", false, "", "")
    }
}
