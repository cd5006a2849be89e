package il.co.elravio.amalim.core

/** One component line of a set: [qty] units of [componentId] per one set unit. */
data class SetComponent(val setId: String, val componentId: String, val qty: Int)
