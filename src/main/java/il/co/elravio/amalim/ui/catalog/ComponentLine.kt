package il.co.elravio.amalim.ui.catalog

/** A component line: product id, display name and quantity. */
data class ComponentLine(
    val productId: String,
    val name: String,
    val qty: Int,
)
