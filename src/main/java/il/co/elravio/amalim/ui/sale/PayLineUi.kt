package il.co.elravio.amalim.ui.sale

import il.co.elravio.amalim.core.PayLine
import il.co.elravio.amalim.core.PayMethod

/**
 * One line in the paying screen: a payment method plus its amount, or null when no amount is set.
 *
 * [seed] is the value the amount field is seeded with; [seedVersion] distinguishes reseeds that
 * carry the same [seed].
 */
data class PayLineUi(
    val id: Int,
    val method: PayMethod?,
    val amount: Long?,
    val seed: Long? = null,
    val seedVersion: Int = 0,
) {
    /**
     * Drops seed and seedVersion; only id, method and amount reach the core PayLine, and a null
     * amount passes through unchanged.
     */
    fun toPayLine() = PayLine(id, method, amount)
}
