/*
 * Holds every route pattern and the builders that fill them, so registration and navigation share
 * one spelling. Path arguments such as {saleId} are required, and their builders take a non-null
 * id. Query arguments such as ?productId= are optional, and their builders drop the whole query
 * when given null. Ids are inserted verbatim, without encoding. A builder's output must keep
 * matching its pattern, so changing one means changing the other.
 */
package il.co.elravio.amalim.ui

/** Route names + typed arg helpers — single source so nav is consistent. */
object Routes {
    const val HOME = "home"
    const val STOCK = "stock"
    const val SALE = "sale"
    const val SETTINGS = "settings"
    const val REPORTS = "reports"
    const val SALES = "sales" // historical sale log
    const val PREORDERS = "preorders"
    const val CUSTOMERS = "customers"
    const val SUPPLIERS = "suppliers"

    // Reports
    const val REPORT_SALES = "reports/sales"
    const val REPORT_PROFIT = "reports/profit"
    const val REPORT_STOCK = "reports/stock"
    const val REPORT_DEBTS = "reports/debts"

    // Catalog
    const val CATALOG = "catalog" // product catalog browser + search
    /**
     * Filled by productEdit: productEdit("p7") gives catalog/edit?productId=p7, while
     * productEdit() gives plain catalog/edit.
     */
    const val PRODUCT_EDIT = "catalog/edit?productId={productId}"

    // Route helpers.
    fun productEdit(productId: String? = null): String =
        if (productId == null) "catalog/edit" else "catalog/edit?productId=$productId"

    const val SALE_DETAIL = "sales/{saleId}"
    const val PRODUCT = "stock/product/{productId}"
    /**
     * AdjustScreenRoute reads productId from this query slot. adjust() with no id yields
     * stock/adjust, so that read gets null and the screen opens without a preset product.
     */
    const val ADJUST = "stock/adjust?productId={productId}"
    const val PREORDER_EDIT = "preorders/edit?preorderId={preorderId}"
    const val PREORDER = "preorders/{preorderId}"
    const val PREORDER_COLLECT = "preorders/{preorderId}/collect"
    const val CUSTOMER_EDIT = "customers/edit?customerId={customerId}"
    const val SUPPLIER = "suppliers/{supplierId}"
    const val PURCHASE_NEW = "purchases/new?supplierId={supplierId}"
    const val SUPPLIER_PAY = "suppliers/{supplierId}/pay"
    const val CHANGE_PIN = "settings/pin"
    const val SETTINGS_BRANCHES = "settings/branches"
    const val SETTINGS_USERS = "settings/users"
    const val SETTINGS_USER_EDIT = "settings/users/edit?userId={userId}"
    const val OUTBOX = "settings/outbox"
    const val ABOUT = "settings/about"
    const val TRANSFER = "stock/transfer"

    /**
     * Fills SALE_DETAIL: saleDetail("42") gives sales/42.
     */
    fun saleDetail(saleId: String) = "sales/$saleId"

    fun product(productId: String) = "stock/product/$productId"

    fun adjust(productId: String? = null): String =
        if (productId == null) "stock/adjust" else "stock/adjust?productId=$productId"

    fun preorderEdit(preorderId: String? = null): String =
        if (preorderId == null) "preorders/edit" else "preorders/edit?preorderId=$preorderId"

    fun preorder(preorderId: String) = "preorders/$preorderId"

    /**
     * Fills PREORDER_COLLECT; the trailing /collect segment keeps its path apart from PREORDER's
     * single-id path.
     */
    fun preorderCollect(preorderId: String) = "preorders/$preorderId/collect"

    fun customerEdit(customerId: String? = null): String =
        if (customerId == null) "customers/edit" else "customers/edit?customerId=$customerId"

    fun supplier(supplierId: String) = "suppliers/$supplierId"

    fun purchaseNew(supplierId: String? = null): String =
        if (supplierId == null) "purchases/new" else "purchases/new?supplierId=$supplierId"

    fun supplierPay(supplierId: String) = "suppliers/$supplierId/pay"

    fun userEdit(userId: String? = null): String =
        if (userId == null) "settings/users/edit" else "settings/users/edit?userId=$userId"
}
