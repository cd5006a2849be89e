package il.co.elravio.amalim.ui.settings

import il.co.elravio.amalim.R

/**
 * Client-side validation for PIN and username input.
 */
object PinRules {

    const val MIN_LENGTH = 4
    const val MAX_LENGTH = 8
    private val USERNAME = Regex("^[a-z0-9._-]{2,32}$")

    enum class Problem { Length, Mismatch, SameAsCurrent }

    /**
     * Only ASCII digits count, and the length must be 4 to 8. "12a4" and "123" both fail.
     */
    fun isValid(pin: String): Boolean = pin.length in MIN_LENGTH..MAX_LENGTH && pin.all { it in '0'..'9' }

    /** First problem that stops a *new*-PIN form, or null when submittable. */
    fun checkNew(pin: String, confirm: String): Problem? = when {
        !isValid(pin) -> Problem.Length
        pin != confirm -> Problem.Mismatch
        else -> null
    }

    /** First problem that stops a *change*-PIN form, or null when submittable. */
    fun checkChange(current: String, pin: String, confirm: String): Problem? = when {
        // An invalid current PIN is reported before anything about the new one.
        !isValid(current) -> Problem.Length
        else -> checkNew(pin, confirm)?.takeIf { it != Problem.Length }
            ?: run {
                when {
                    pin.length !in MIN_LENGTH..MAX_LENGTH || pin.any { it !in '0'..'9' } -> Problem.Length
                    // current "1234", pin "1234", confirm "1234" gives SameAsCurrent.
                    pin == current -> Problem.SameAsCurrent
                    else -> null
                }
            }
    }

    /**
     * Callers should store this normalized form, since validation checks it rather than the raw
     * input.
     */
    fun normalizeUsername(raw: String): String = raw.trim().lowercase()
    fun isValidUsername(raw: String): Boolean = normalizeUsername(raw).matches(USERNAME)
}

/** String resource explaining why a PIN change is rejected. */
fun PinRules.Problem.res(): Int = when (this) {
    // Exhaustive over every Problem, so adding a new one fails to compile until it gets a message.
    PinRules.Problem.Length -> R.string.pin_error_length
    PinRules.Problem.Mismatch -> R.string.pin_error_mismatch
    PinRules.Problem.SameAsCurrent -> R.string.pin_error_same_as_current
}
