package il.co.elravio.amalim.ui.sales

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to SalesViewModel.nextDay; the name and signature string must match the method.
 */
internal class NextDayReference(
    receiver: SalesViewModel,
) : FunctionReferenceImpl(0, receiver, SalesViewModel::class.java, "nextDay", "nextDay()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as SalesViewModel).nextDay()
    }
}
