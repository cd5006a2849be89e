package il.co.elravio.amalim.ui.settings

import il.co.elravio.amalim.R

/** String resource explaining why a PIN change is rejected. */
fun PinRules.Problem.res(): Int = when (this) {
    // Exhaustive over every Problem, so adding a new one fails to compile until it gets a message.
    PinRules.Problem.Length -> R.string.pin_error_length
    PinRules.Problem.Mismatch -> R.string.pin_error_mismatch
    PinRules.Problem.SameAsCurrent -> R.string.pin_error_same_as_current
}
