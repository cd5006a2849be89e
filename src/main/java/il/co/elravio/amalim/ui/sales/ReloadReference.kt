package il.co.elravio.amalim.ui.sales

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to SalesViewModel.reload; the name and signature string must match the method.
 */
internal class ReloadReference(
    receiver: SalesViewModel,
) : FunctionReferenceImpl(0, receiver, SalesViewModel::class.java, "reload", "reload()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as SalesViewModel).reload()
    }
}
