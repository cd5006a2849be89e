/*
 * Exposes the view model's deposit-amount setter as a callback, passing null amounts straight
 * through.
 */
package il.co.elravio.amalim.ui.preorders

class PreorderEditDepositAmountRef(private val viewModel: PreorderEditViewModel) : (Long?) -> Unit {
    override fun invoke(amount: Long?) {
        viewModel.setDepositAmount(amount)
    }
}
