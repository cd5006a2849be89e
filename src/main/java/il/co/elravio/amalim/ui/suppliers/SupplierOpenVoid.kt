/*
 * Binds one PurchaseDto to the view model's openVoid, which gives each purchase row its own
 * no-argument callback.
 */
package il.co.elravio.amalim.ui.suppliers

import il.co.elravio.amalim.data.api.PurchaseDto

internal class SupplierOpenVoid(private val viewModel: SupplierViewModel, private val purchase: PurchaseDto) : () -> Unit {
    override fun invoke() = viewModel.openVoid(purchase = purchase)
}
