/*
 * Exposes the view model's pickup-text setter as a (String) -> Unit callback.
 */
package il.co.elravio.amalim.ui.preorders

class PreorderEditPickupTextRef(private val viewModel: PreorderEditViewModel) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.setPickupText(text)
    }
}
