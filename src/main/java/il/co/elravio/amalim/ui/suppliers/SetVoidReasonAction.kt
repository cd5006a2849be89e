/*
 * Wraps setVoidReason in a callback that passes the text it receives straight through.
 */
package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable

@Composable
internal fun setVoidReasonAction(vm: SupplierViewModel): (String) -> Unit =
    { vm.setVoidReason(it) }
