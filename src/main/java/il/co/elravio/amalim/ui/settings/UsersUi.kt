package il.co.elravio.amalim.ui.settings

import il.co.elravio.amalim.ui.components.Load

/**
 * State of the Users screen, with users grouped by branch.
 */
data class UsersUi(
    val load: Load<List<UserGroup>> = Load.Loading,
    /**
     * String resource of the error from the last failed refresh, or null when there is none.
     */
    val refreshErrorRes: Int? = null,
)
