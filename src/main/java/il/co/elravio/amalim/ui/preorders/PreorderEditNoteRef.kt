/*
 * Exposes the view model's note setter as a (String) -> Unit callback.
 */
package il.co.elravio.amalim.ui.preorders

class PreorderEditNoteRef(private val viewModel: PreorderEditViewModel) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.setNote(text)
    }
}
