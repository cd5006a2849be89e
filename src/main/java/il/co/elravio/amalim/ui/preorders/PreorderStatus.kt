package il.co.elravio.amalim.ui.preorders

/**
 * The statuses this screen speaks about.
 */
object PreorderStatus {
    const val OPEN = "open"
    const val READY = "ready"
    const val COLLECTED = "collected"
    const val CANCELLED = "cancelled"

    /**
     * Lists the four statuses in the order OPEN, READY, COLLECTED, CANCELLED.
     */
    val ALL = listOf(OPEN, READY, COLLECTED, CANCELLED)
}
