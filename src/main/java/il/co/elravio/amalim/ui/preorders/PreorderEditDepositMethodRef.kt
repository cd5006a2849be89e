/*
 * Exposes the view model's deposit-method setter as a (PayMethod) -> Unit callback, forwarding
 * each chosen method directly.
 */
package il.co.elravio.amalim.ui.preorders

import il.co.elravio.amalim.core.PayMethod

class PreorderEditDepositMethodRef(private val viewModel: PreorderEditViewModel) : (PayMethod) -> Unit {
    override fun invoke(method: PayMethod) {
        viewModel.setDepositMethod(method)
    }
}
