package il.co.elravio.amalim.ui.catalog

import il.co.elravio.amalim.data.db.ProductEntity

// Products of one kind group, for the by-kind product browser.
data class KindGroup(val kind: String, val products: List<ProductEntity>)
