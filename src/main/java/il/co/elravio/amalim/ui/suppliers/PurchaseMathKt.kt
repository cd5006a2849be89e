@file:JvmName("PurchaseMathKt")

package il.co.elravio.amalim.ui.suppliers

import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.errorCode
import il.co.elravio.amalim.ui.components.errorRes

/** Receipt-specific error messages; any other error falls back to
 *  [errorRes]. */
fun purchaseErrorRes(t: Throwable): Int = when (errorCode(t)) {
    "set_not_purchasable" -> R.string.sup_error_set
    "inactive_product" -> R.string.sup_error_inactive
    "already_voided" -> R.string.sup_error_already_voided
    else -> errorRes(t)
}
