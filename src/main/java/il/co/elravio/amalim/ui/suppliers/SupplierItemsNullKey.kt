package il.co.elravio.amalim.ui.suppliers

// Default lazy list item key: no key for any item.
internal object SupplierItemsNullKey: (Any) -> Any? {
    /**
     * Returning null for every item leaves the list to key items by position.
     */
    override fun invoke(item: Any): Any? = null
}
