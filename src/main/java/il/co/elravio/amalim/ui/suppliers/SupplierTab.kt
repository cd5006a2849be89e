package il.co.elravio.amalim.ui.suppliers

/**
 * Tabs of the supplier detail screen: purchases and payments.
 */
enum class SupplierTab { Purchases, Payments }
