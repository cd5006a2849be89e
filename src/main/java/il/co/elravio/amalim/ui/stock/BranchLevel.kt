/*
 * One branch's stock level of a product: its quantity and reserved count, labelled by branch id
 * and name.
 */
package il.co.elravio.amalim.ui.stock

data class BranchLevel(
    val branchId: String, val branchName: String, val qty: Int, val reserved: Int
)
