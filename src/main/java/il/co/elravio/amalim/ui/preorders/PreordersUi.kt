/*
 * List state for preorders: a status filter that defaults to "open", search text, and the list's
 * load state.
 */
package il.co.elravio.amalim.ui.preorders

import il.co.elravio.amalim.data.api.PreorderDto
import il.co.elravio.amalim.ui.components.Load

data class PreordersUi(
    val status: String = "open",
    val query: String = "",
    val load: Load<List<PreorderDto>> = Load.Loading,
)
