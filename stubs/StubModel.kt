/*
 * Declares the kotlinx.serialization JSON bodies that the stub server decodes from requests and
 * encodes into responses. Most request types end in In, and most response types end in Dto or name
 * a report row. A nullable field that defaults to null may be left out of a body, and the store's
 * patch handlers keep the stored value for any field that arrives null. Fields with defaults, such
 * as isActive = true or empty line and payment lists, are filled in when a body omits them. Money
 * fields are Long and quantities are Int throughout.
 */
package il.co.elravio.amalim.stubs

import kotlinx.serialization.Serializable

/*
 * Wire shapes of the stub backend (see StubBackend.kt). Own copies of what the app sends and
 * reads, with the app's field names, so stubs/ does not depend on src/main. A non-null field
 * without a default is one the app requires.
 */

// ---- requests ----

@Serializable
data class LoginIn(val username: String, val pin: String)

@Serializable
data class ChangePinIn(val currentPin: String, val newPin: String)

@Serializable
data class ComponentIn(val productId: String, val qty: Int)

/** Create and patch body of a product; create requires kind, name and recommendedPrice. */
@Serializable
data class ProductIn(
    val kind: String? = null,
    val name: String? = null,
    val grade: String? = null,
    val recommendedPrice: Long? = null,
    val avgCost: Long? = null,
    val sortOrder: Int? = null,
    val isActive: Boolean? = null,
    val components: List<ComponentIn>? = null,
)

@Serializable
data class AdjustLineIn(val productId: String, val newQty: Int? = null, val qtyDelta: Int? = null)

@Serializable
data class AdjustIn(
    val branchId: String? = null,
    val reason: String,
    val note: String? = null,
    val lines: List<AdjustLineIn>,
)

@Serializable
data class TransferIn(
    val fromBranchId: String? = null,
    val toBranchId: String,
    val note: String? = null,
    val lines: List<QtyLine>,
)

/** Supplier, customer and branch create/patch bodies share this shape; each uses its fields. */
@Serializable
data class UpsertIn(
    val name: String? = null,
    val phone: String? = null,
    val notes: String? = null,
    val isActive: Boolean? = null,
)

@Serializable
data class PurchaseLineIn(val productId: String, val qty: Int, val unitCost: Long)

@Serializable
data class PurchaseIn(
    val supplierId: String,
    val branchId: String? = null,
    val purchasedAt: String? = null,
    val note: String? = null,
    val lines: List<PurchaseLineIn>,
)

@Serializable
data class SupplierPaymentIn(
    val supplierId: String,
    val amount: Long,
    val method: String,
    val paidAt: String? = null,
    val note: String? = null,
)

@Serializable
data class SaleLineIn(val productId: String, val qty: Int, val unitPrice: Long)

@Serializable
data class PaymentIn(val method: String, val amount: Long, val note: String? = null)

@Serializable
data class SaleIn(
    val clientSaleId: String,
    val branchId: String? = null,
    val customerId: String? = null,
    val soldAt: String? = null,
    val note: String? = null,
    val lines: List<SaleLineIn>,
    val payments: List<PaymentIn>,
)

@Serializable
data class NewCustomerIn(val name: String, val phone: String? = null)

@Serializable
data class PreorderIn(
    val branchId: String? = null,
    val customerId: String? = null,
    val customer: NewCustomerIn? = null,
    val pickupDate: String? = null,
    val note: String? = null,
    val lines: List<SaleLineIn>,
    val deposit: PaymentIn? = null,
)

@Serializable
data class PreorderPatchIn(
    val lines: List<SaleLineIn>? = null,
    val pickupDate: String? = null,
    val note: String? = null,
    val customerId: String? = null,
)

@Serializable
data class CancelIn(val reason: String, val refundDeposit: Boolean)

@Serializable
data class CollectIn(
    val clientSaleId: String,
    val lines: List<SaleLineIn>? = null,
    val payments: List<PaymentIn>,
    val note: String? = null,
)

@Serializable
data class VoidIn(val reason: String)

@Serializable
data class UserCreateIn(
    val username: String,
    val displayName: String,
    val pin: String,
    val branchId: String,
    val isManager: Boolean,
)

@Serializable
data class UserPatchIn(
    val displayName: String? = null,
    val branchId: String? = null,
    val isManager: Boolean? = null,
    val isActive: Boolean? = null,
)

@Serializable
data class ResetPinIn(val newPin: String)

// ---- responses ----

@Serializable
data class UserDto(
    val id: String,
    val username: String,
    val displayName: String,
    val isManager: Boolean,
    val branchId: String,
    val branchName: String? = null,
)

@Serializable
data class UserAdminDto(
    val id: String,
    val username: String,
    val displayName: String,
    val isManager: Boolean,
    val branchId: String,
    val isActive: Boolean = true,
    val lastLoginAt: String? = null,
)

@Serializable
data class BranchDto(val id: String, val name: String, val isActive: Boolean = true)

@Serializable
data class ProductDto(
    val id: String,
    val kind: String,
    val name: String,
    val grade: String? = null,
    val recommendedPrice: Long,
    val avgCost: Long? = null,
    val isActive: Boolean = true,
    val sortOrder: Int = 0,
)

@Serializable
data class SetComponentDto(val setProductId: String, val componentProductId: String, val qty: Int)

@Serializable
data class StockRowDto(val branchId: String, val productId: String, val qty: Int, val reserved: Int = 0)

@Serializable
data class StockWarning(val productId: String, val qtyAfter: Int)

@Serializable
data class QtyLine(val productId: String, val qty: Int)

@Serializable
data class MovementDto(
    val id: String,
    val branchId: String,
    val productId: String,
    val qtyDelta: Int,
    val qtyAfter: Int,
    val type: String,
    val refId: String? = null,
    val reason: String? = null,
    val note: String? = null,
    val userId: String? = null,
    val createdAt: String,
)

@Serializable
data class TransferDto(
    val id: String,
    val fromBranchId: String,
    val toBranchId: String,
    val userId: String? = null,
    val note: String? = null,
    val createdAt: String,
    val lines: List<QtyLine> = emptyList(),
)

@Serializable
data class CustomerDto(val id: String, val name: String, val phone: String? = null, val notes: String? = null)

@Serializable
data class SupplierDto(
    val id: String,
    val name: String,
    val phone: String? = null,
    val notes: String? = null,
    val isActive: Boolean = true,
)

@Serializable
data class SupplierPaymentDto(
    val id: String,
    val supplierId: String,
    val amount: Long,
    val method: String,
    val paidAt: String,
    val note: String? = null,
    val userId: String? = null,
)

@Serializable
data class PurchaseLineDto(
    val id: String,
    val productId: String,
    val qty: Int,
    val unitCost: Long? = null,
    val lineTotal: Long? = null,
)

@Serializable
data class PurchaseDto(
    val id: String,
    val supplierId: String,
    val branchId: String,
    val userId: String? = null,
    val status: String,
    val purchasedAt: String,
    val total: Long? = null,
    val note: String? = null,
    val voidedAt: String? = null,
    val voidReason: String? = null,
    val lines: List<PurchaseLineDto> = emptyList(),
)

/** kind is `payment`, `deposit` or `refund` (a refund's amount is negative). */
@Serializable
data class PaymentDto(
    val id: String,
    val method: String,
    val amount: Long,
    val kind: String = "payment",
    val note: String? = null,
    val receivedAt: String? = null,
    val preorderId: String? = null,
)

@Serializable
data class SaleLineDto(
    val id: String,
    val productId: String,
    val qty: Int,
    val listPrice: Long,
    val unitPrice: Long,
    val lineTotal: Long,
    val unitCost: Long? = null,
)

/** status is `completed` or `voided`. */
@Serializable
data class SaleDto(
    val id: String,
    val clientSaleId: String,
    val branchId: String,
    val userId: String,
    val customerId: String? = null,
    val preorderId: String? = null,
    val status: String,
    val listTotal: Long,
    val discountTotal: Long,
    val total: Long,
    val note: String? = null,
    val soldAt: String,
    val voidedAt: String? = null,
    val voidReason: String? = null,
    val lines: List<SaleLineDto> = emptyList(),
    val payments: List<PaymentDto> = emptyList(),
)

@Serializable
data class PreorderLineDto(val id: String, val productId: String, val qty: Int, val unitPrice: Long)

/** status is `open`, `ready`, `collected` or `cancelled`; customer, depositTotal and balance are filled on output. */
@Serializable
data class PreorderDto(
    val id: String,
    val branchId: String,
    val customerId: String,
    val userId: String? = null,
    val status: String,
    val total: Long,
    val pickupDate: String? = null,
    val note: String? = null,
    val saleId: String? = null,
    val collectedAt: String? = null,
    val cancelledAt: String? = null,
    val cancelReason: String? = null,
    val createdAt: String? = null,
    val lines: List<PreorderLineDto> = emptyList(),
    val payments: List<PaymentDto> = emptyList(),
    val customer: CustomerDto? = null,
    val depositTotal: Long = 0,
    val balance: Long = 0,
)

@Serializable
data class MethodAmount(val method: String, val amount: Long)

@Serializable
data class UserSales(val userId: String, val displayName: String, val salesCount: Int, val revenue: Long)

@Serializable
data class DailyReport(
    val date: String,
    val branchId: String? = null,
    val salesCount: Int,
    val revenue: Long,
    val discountTotal: Long,
    val voidedCount: Int,
    val byMethod: List<MethodAmount>,
    val byUser: List<UserSales>,
)

@Serializable
data class SalesReportRow(
    val key: String,
    val label: String,
    val salesCount: Int,
    val revenue: Long,
    val discountTotal: Long,
    val units: Int,
)

@Serializable
data class ProfitRow(
    val key: String,
    val label: String,
    val units: Int,
    val revenue: Long,
    val cogs: Long,
    val grossProfit: Long,
    val marginPct: Double,
)

@Serializable
data class StockReportRow(
    val branchId: String,
    val productId: String,
    val qty: Int,
    val reserved: Int,
    val avgCost: Long,
    val value: Long,
)

@Serializable
data class DebtRow(val supplierId: String, val name: String, val purchased: Long, val paid: Long, val debt: Long)
