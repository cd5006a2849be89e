package il.co.elravio.amalim.ui.stock

import il.co.elravio.amalim.data.api.MovementDto
import il.co.elravio.amalim.data.db.ProductEntity
import il.co.elravio.amalim.ui.components.Load

/**
 * UI state for a single product: its stock levels per branch and its
 * recent movements.
 */
data class ProductUi(
    val loaded: Boolean = false,
    val product: ProductEntity? = null,
    val isManager: Boolean = false,
    val branchId: String = "",
    val available: Int = 0,
    val reserved: Int = 0,
    val levels: List<BranchLevel> = emptyList(),
    val movements: Load<List<MovementDto>> = Load.Loading,
)
