package il.co.elravio.amalim.ui.suppliers

// Maps a lazy list index to the key of the item at that position.
internal class SupplierItemsKeyMapper(private val key: (Any) -> Any?, private val items: List<Any>): (Int) -> Any? {
    /**
     * Looks up the item by index; an index outside the list throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
