/*
 * Catalog screen state; the defaults describe the screen before any data arrives.
 */
package il.co.elravio.amalim.ui.catalog

data class CatalogUi(
    val loaded: Boolean = false,
    val isManager: Boolean = false,
    val total: Int = 0,
    val groups: List<KindGroup> = emptyList(),
    val query: String = "",
)
