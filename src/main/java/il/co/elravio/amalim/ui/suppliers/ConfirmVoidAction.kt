package il.co.elravio.amalim.ui.suppliers

import androidx.compose.runtime.Composable

@Composable
private fun confirmVoidAction(vm: SupplierViewModel): () -> Unit = { vm.confirmVoid() }
