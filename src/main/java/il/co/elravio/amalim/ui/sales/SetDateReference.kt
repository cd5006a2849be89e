package il.co.elravio.amalim.ui.sales

import java.time.LocalDate
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to SalesViewModel.setDate, so the name and JVM signature passed to
 * FunctionReferenceImpl must match that method.
 */
internal class SetDateReference(
    receiver: SalesViewModel,
) : FunctionReferenceImpl(1, receiver, SalesViewModel::class.java, "setDate", "setDate(Ljava/time/LocalDate;)V", 0),
    Function1<LocalDate, Unit> {
    override fun invoke(
        p1: LocalDate,
    ) {
        (receiver as SalesViewModel).setDate(p1)
    }
}
