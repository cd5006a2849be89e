/*
 * Wraps the view model's closeVoid call in a no-argument callback.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable

@Composable
internal fun closeVoidAction(vm: SupplierViewModel): () -> Unit = { vm.closeVoid() }
