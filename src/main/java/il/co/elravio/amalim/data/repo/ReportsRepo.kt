/*
 * Passes each report request to one ApiClient call with no caching or transformation, so every
 * call reaches the API.
 */
package il.co.elravio.amalim.data.repo

import il.co.elravio.amalim.data.api.ApiClient

class ReportsRepo(private val api: ApiClient) {
    suspend fun daily(branchId: String?, date: String?) = api.dailyReport(branchId, date)
    /**
     * Arguments, including a null branchId, are forwarded unchanged.
     */
    suspend fun sales(from: String, to: String, groupBy: String, branchId: String?) =
        api.salesReport(from, to, groupBy, branchId)
    suspend fun stock() = api.stockReport()
    suspend fun profitability(from: String, to: String, groupBy: String, branchId: String?) =
        api.profitReport(from, to, groupBy, branchId)
    suspend fun supplierDebts() = api.debtsReport()
}
