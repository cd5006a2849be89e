package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable

@Composable
private fun closeVoidAction(vm: SupplierViewModel): () -> Unit = { vm.closeVoid() }
