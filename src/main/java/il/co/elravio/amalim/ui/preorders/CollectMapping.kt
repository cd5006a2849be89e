package il.co.elravio.amalim.ui.preorders

import il.co.elravio.amalim.core.PayCheck
import il.co.elravio.amalim.core.RecordedPayment
import il.co.elravio.amalim.data.api.CollectRequest
import il.co.elravio.amalim.data.api.PaymentInput

/**
 * Turns the validated [PayCheck] plus the item lines into the collect request body.
 *
 * It takes the [PayCheck], not a pre-extracted split, so the lines and the payments are always
 * mapped together in one call. An invalid check yields null.
 */
object CollectMapping {

    /**
     * Order is preserved, one input per recorded payment; method goes out as its wire value.
     */
    fun toPaymentInputs(recorded: List<RecordedPayment>): List<PaymentInput> =
        recorded.map { PaymentInput(it.method.wire, it.amount, it.note) }

    fun buildRequest(
        clientSaleId: String,
        lines: List<EditLine>,
        check: PayCheck,
        note: String?,
    ): CollectRequest? {
        // Any check other than Ok returns null, so a request is never built from unvalidated
        // payments.
        val ok = check as? PayCheck.Ok ?: return null
        return CollectRequest(
            clientSaleId = clientSaleId,
            lines = lines.toSaleLines(),
            payments = toPaymentInputs(ok.recorded),
            note = note?.trim()?.takeIf { it.isNotEmpty() },
        )
    }
}
