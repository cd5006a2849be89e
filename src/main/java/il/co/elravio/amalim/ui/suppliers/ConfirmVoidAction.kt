/*
 * Wraps the view model's confirmVoid call in a no-argument callback.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable

@Composable
internal fun confirmVoidAction(vm: SupplierViewModel): () -> Unit = { vm.confirmVoid() }
