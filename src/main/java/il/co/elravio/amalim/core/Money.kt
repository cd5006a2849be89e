package il.co.elravio.amalim.core

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Amounts are integer agorot (cents) end-to-end — never floats. [display]
 * is the ONLY float conversion and is display-only.
 */
object Money {

    // Commas, whitespace incl. NBSP/narrow NBSP, and the shekel sign.
    private val NOISE = Regex("[,\\s\u00a0\u202f\u20aa]")

    private val HE = Locale("he", "IL")

    /**
     * Shekel display: two decimals ONLY when there is a fractional part
     * (whole amounts show bare — "₪42", "₪0"), Hebrew digit grouping. Display-only float.
     */
    fun display(agorot: Long): String {
        val negative = agorot < 0
        // Formatting the magnitude and prefixing "-" keeps the sign before the shekel sign, e.g.
        // "-₪5".
        val abs = if (negative) -agorot else agorot
        val formatter = NumberFormat.getNumberInstance(HE).apply {
            // Fraction digits depend on agorot, not the double: 4250 → "42.50", 4200 → "42".
            minimumFractionDigits = if (abs % 100L != 0L) 2 else 0
            maximumFractionDigits = 2
        }
        val body = "\u20aa" + formatter.format(abs / 100.0)
        return if (negative) "-$body" else body
    }

    /** Editable plain number for a payment-modal input: 4200 → "42"; 4250 → "42.50"; -50 → "-0.50"; 0 → "0". */
    fun editText(agorot: Long): String =
        if (agorot % 100 == 0L) "${agorot / 100}"
        else "%s%d.%02d".format(Locale.ROOT, if (agorot < 0) "-" else "", abs(agorot) / 100, abs(agorot) % 100)

    /**
     * Parse a (possibly clipboard-pasted) amount string to agorot — at most 2 decimals, tolerant of
     * ₪ signs / commas / whitespace. Returns null if it isn't an amount. Never floats;
     * integer-only construction.
     */
    fun parseShekels(text: String?): Long? {
        val cleaned = text?.replace(NOISE, "")?.takeIf { it.isNotEmpty() } ?: return null
        // At most nine whole digits keeps whole * 100 well within Long; "42." is accepted and
        // means 42.00.
        val m = Regex("""^(\d{1,9})(?:\.(\d{0,2}))?$""").find(cleaned) ?: return null
        val whole = m.groupValues[1].toLong()
        // Pads a single decimal digit to agorot: "42.5" → frac 50 → 4250.
        val frac = m.groupValues[2].padEnd(2, '0').take(2).toLong()
        return whole * 100 + frac
    }
}
