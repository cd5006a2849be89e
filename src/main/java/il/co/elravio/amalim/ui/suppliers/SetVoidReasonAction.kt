package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable

@Composable
private fun setVoidReasonAction(vm: SupplierViewModel): (String) -> Unit =
    { vm.setVoidReason(it) }
