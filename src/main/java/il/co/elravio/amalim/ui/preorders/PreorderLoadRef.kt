package il.co.elravio.amalim.ui.preorders

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Reference to the view model's reload, kept across recompositions.
 */
@Composable
internal fun PreorderLoadRef(model: PreorderViewModel): () -> Unit = remember(model) { model::load }
