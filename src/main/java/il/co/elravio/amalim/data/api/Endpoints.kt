/*
 * Holds the server's relative API paths, grouped by area. Fixed paths are compile-time constants.
 * Per-record paths come from functions that place an id inside the path.
 */
package il.co.elravio.amalim.data.api

object Endpoints {
    // Auth
    const val LOGIN = "/api/auth/login"
    const val ME = "/api/auth/me"
    const val CHANGE_PIN = "/api/auth/change-pin"

    const val BOOTSTRAP = "/api/bootstrap"

    // Catalog
    const val PRODUCTS = "/api/products"
    /**
     * The id goes into the path as given, with no URL encoding; for example product("42") returns
     * "/api/products/42".
     */
    fun product(id: String) = "/api/products/$id"

    // Suppliers & purchases
    const val SUPPLIERS = "/api/suppliers"
    fun supplier(id: String) = "/api/suppliers/$id"
    const val SUPPLIER_PAYMENTS = "/api/supplier-payments"
    const val PURCHASES = "/api/purchases"
    fun purchase(id: String) = "/api/purchases/$id"
    /**
     * Action paths add a verb segment after the record id, so purchaseVoid("7") returns
     * "/api/purchases/7/void".
     */
    fun purchaseVoid(id: String) = "/api/purchases/$id/void"

    // Customers & sales
    const val CUSTOMERS = "/api/customers"
    fun customer(id: String) = "/api/customers/$id"
    const val SALES = "/api/sales"
    fun sale(id: String) = "/api/sales/$id"
    fun saleVoid(id: String) = "/api/sales/$id/void"

    // Pre-orders
    const val PREORDERS = "/api/preorders"
    fun preorder(id: String) = "/api/preorders/$id"
    /**
     * All four pre-order actions start with the same /api/preorders/{id} prefix that preorder
     * returns, then add their own segment.
     */
    fun preorderDeposits(id: String) = "/api/preorders/$id/deposits"
    fun preorderReady(id: String) = "/api/preorders/$id/ready"
    fun preorderCancel(id: String) = "/api/preorders/$id/cancel"
    fun preorderCollect(id: String) = "/api/preorders/$id/collect"

    // Stock
    const val STOCK = "/api/stock"
    const val STOCK_ADJUST = "/api/stock/adjust"
    /**
     * This singular transfer path and the plural STOCK_TRANSFERS below differ only by the final s.
     */
    const val STOCK_TRANSFER = "/api/stock/transfer"
    const val STOCK_TRANSFERS = "/api/stock/transfers"
    const val STOCK_MOVEMENTS = "/api/stock/movements"

    // Reports
    const val REPORT_STOCK = "/api/reports/stock"
    const val REPORT_SALES = "/api/reports/sales"
    /**
     * The path segment is "profitability" and the debts report's segment is "supplier-debts",
     * which differ from the constant names.
     */
    const val REPORT_PROFIT = "/api/reports/profitability"
    const val REPORT_DEBTS = "/api/reports/supplier-debts"
    const val REPORT_DAILY = "/api/reports/daily"

    // Branches & users
    const val BRANCHES = "/api/branches"
    fun branch(id: String) = "/api/branches/$id"
    const val USERS = "/api/users"
    fun user(id: String) = "/api/users/$id"
    fun userResetPin(id: String) = "/api/users/$id/reset-pin"
}
