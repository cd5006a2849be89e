/*
 * Holds helpers shared by screens and view models: a ViewModel factory built from a lambda,
 * mapping of thrown errors to error codes and string resources, and label lookups for product kind
 * and payment method wire values. `errorRes` supplies the resource that `Load.Failed` carries, and
 * the label functions turn stored wire strings into display text.
 */
package il.co.elravio.amalim.ui.components

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import il.co.elravio.amalim.R
import il.co.elravio.amalim.core.PayMethod
import il.co.elravio.amalim.data.api.ApiException
import java.io.IOException

/** Product kind wire values, in display order. */
val PRODUCT_KINDS = listOf("set", "esrog", "lulav", "hadas", "arava", "other")

/** A one-off [ViewModelProvider.Factory] from a constructor thunk. */
fun <VM : ViewModel> factoryOf(create: () -> VM): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
    // The cast is unchecked because `modelClass` is ignored. Asking this factory for a different
    // ViewModel class than `create` builds fails with `ClassCastException` where the result is
    // used.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
}

/** The API error code of a failed call, or null when it isn't an [ApiException]. */
fun errorCode(t: Throwable): String? = (t as? ApiException)?.code

/**
 * Maps a failed call to a user-facing error string resource by HTTP status, network failure
 * or a generic fallback.
 */
fun errorRes(t: Throwable): Int = when (t) {
    is ApiException -> when (t.status) {
        // Statuses outside these cases fall through to the ranges below. For example, 503 reaches
        // `500..599` and gives `error_server`, while 418 gives `error_generic`, not the network
        // string.
        409 -> R.string.error_conflict
        401 -> R.string.error_unauthorized
        403 -> R.string.error_forbidden
        404 -> R.string.error_not_found
        400, 422 -> R.string.error_validation
        in 500..599 -> R.string.error_server
        else -> R.string.error_generic
    }
    is IOException -> R.string.error_network
    else -> R.string.error_generic
}

/**
 * Any string not matched below, including "other" and unknown or misspelled kinds, resolves to the
 * `kind_other` label.
 */
@StringRes fun kindLabelRes(kind: String): Int = when (kind) {
    "set" -> R.string.kind_set
    "esrog" -> R.string.kind_esrog
    "lulav" -> R.string.kind_lulav
    "hadas" -> R.string.kind_hadas
    "arava" -> R.string.kind_arava
    else -> R.string.kind_other
}

@StringRes fun payMethodLabelRes(method: PayMethod): Int = when (method) {
    PayMethod.Cash -> R.string.pay_method_cash
    PayMethod.Card -> R.string.pay_method_card
    PayMethod.Bit -> R.string.pay_method_bit
    PayMethod.Check -> R.string.pay_method_check
    PayMethod.Credit -> R.string.pay_method_credit
}

/** Wire-value overload for display labels; unknown values fall back to the cash label. */
@StringRes fun payMethodLabelRes(wire: String): Int =
    PayMethod.fromWire(wire)?.let { payMethodLabelRes(it) } ?: R.string.pay_method_cash
