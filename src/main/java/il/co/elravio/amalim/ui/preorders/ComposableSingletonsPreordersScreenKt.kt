package il.co.elravio.amalim.ui.preorders

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds one shared lambda instance for the whole process, so recompositions reuse it instead of
 * allocating a new one.
 */
object `ComposableSingletons$PreordersScreenKt` {
    // Cached composable lambda instance, keyed by its stable group id
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$1446525689`: (Composer, Int) -> Unit = composableLambdaInstance(
        1446525689,
        false,
        `ComposableSingletons$PreordersScreenKt$lambda$1446525689$1`.INSTANCE
    ) as (Composer, Int) -> Unit
}
