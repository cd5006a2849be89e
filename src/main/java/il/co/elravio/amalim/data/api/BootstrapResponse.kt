/*
 * Holds the decoded startup payload: the user, branches and products, plus the optional server
 * time and extra lists.
 */
package il.co.elravio.amalim.data.api

import kotlinx.serialization.Serializable

/**
 * Decoding fails if user, branches or products are missing; any other missing field takes its
 * default.
 */
@Serializable
data class BootstrapResponse(
    val serverTime: String? = null,
    val user: UserDto,
    val branches: List<BranchDto>,
    val products: List<ProductDto>,
    val setComponents: List<SetComponentDto> = emptyList(),
    val stock: List<StockRowDto> = emptyList(),
    val suppliers: List<SupplierDto> = emptyList(),
)
