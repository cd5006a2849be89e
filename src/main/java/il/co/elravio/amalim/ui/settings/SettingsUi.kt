package il.co.elravio.amalim.ui.settings

/** Transient settings-screen state (action in flight / result). */
data class SettingsUi(
    val refreshing: Boolean = false,
    val refreshErrorRes: Int? = null,
    val refreshDone: Boolean = false,
    val loggingOut: Boolean = false,
)
