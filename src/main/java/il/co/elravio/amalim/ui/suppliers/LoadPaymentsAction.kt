/*
 * Wraps the view model's loadPayments call in a no-argument callback.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable

@Composable
internal fun loadPaymentsAction(vm: SupplierViewModel): () -> Unit = { vm.loadPayments() }
