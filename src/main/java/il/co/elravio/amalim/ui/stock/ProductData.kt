package il.co.elravio.amalim.ui.stock

import il.co.elravio.amalim.data.db.ProductEntity

/** Per-product source — stock levels of one product. */
internal data class ProductData(
    val product: ProductEntity?,
    val isManager: Boolean,
    val branchId: String,
    val available: Int,
    val reserved: Int,
    val levels: List<BranchLevel>,
)
