package il.co.elravio.amalim.ui.preorders

import il.co.elravio.amalim.core.PayLine

/**
 * A tender row in the order workspace: the [PayLine] plus widget state. [seed] is the last amount
 * this row was seeded with. [seedVersion] makes reseeding distinguishable when the numeric amount
 * is unchanged.
 */
data class PayRow(val line: PayLine, val seed: Long? = null, val seedVersion: Int = 0)
