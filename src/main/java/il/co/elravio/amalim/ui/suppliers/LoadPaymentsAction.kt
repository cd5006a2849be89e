package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable

@Composable
private fun loadPaymentsAction(vm: SupplierViewModel): () -> Unit = { vm.loadPayments() }
