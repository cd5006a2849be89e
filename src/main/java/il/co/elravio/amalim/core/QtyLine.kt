package il.co.elravio.amalim.core

/** A purchase item: a product and how many units (sets allowed). */
data class QtyLine(val productId: String, val qty: Int)
