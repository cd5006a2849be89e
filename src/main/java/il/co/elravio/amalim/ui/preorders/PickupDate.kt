package il.co.elravio.amalim.ui.preorders

import il.co.elravio.amalim.core.Dates
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Pure-Kotlin helpers for the pickup-date token.
 *
 * The field carries an ISO `yyyy-MM-dd` string, or blank. The edit field accepts any of these:
 *
 * - `7.6` or `7/6`                → June 7 of the current year
 * - `7.6.26` / `7.6.2026` / `7/6/26` → that exact date
 *
 * A day/month with NO year is "this coming occurrence": June 7 of this year unless it has already
 * passed, in which case next year's June 7. An explicit full date is honoured as typed.
 */
object PickupDate {

    /** `D.M` / `D/M` / `D-M`, optionally `.YY` / `.YYYY`. */
    private val PATTERN = Regex("""^\s*(\d{1,2})[./-](\d{1,2})(?:[./-](\d{2}|\d{4}))?\s*$""")
    private val ISO = DateTimeFormatter.ISO_LOCAL_DATE

    /**
     * Parse the flexible input to a concrete [LocalDate], or null when it isn't a recognisable
     * date (a bare number, garbage, blank). [today] pins the rollover.
     */
    fun parse(text: String?, today: LocalDate = Dates.today()): LocalDate? {
        // A null text returns null before matching, and find with the anchored pattern rejects
        // trailing text such as "7.6.2" or a bare number.
        val m = PATTERN.find(text ?: return null) ?: return null
        val day = m.groupValues[1].toInt()
        val month = m.groupValues[2].toInt()
        val yTail = m.groupValues[3]
        val fullYear: Int? = when (yTail.length) {
            // A two-digit year always lands in 2000–2099, so "99" means 2099.
            2 -> 2000 + yTail.toInt() // "26" → 2026
            4 -> yTail.toInt()        // as typed
            else -> null
        }
        // LocalDate.of throws on an impossible month or day, for example month 13 or Feb 29 in a
        // non-leap year; runCatching turns that into null.
        return runCatching {
            if (fullYear != null) {
                LocalDate.of(fullYear, month, day) // explicit year, honoured as-typed
            } else {
                // No year: this coming occurrence. Roll to next year only once it's passed.
                val candidate = LocalDate.of(today.year, month, day)
                // The rollover compares against today, so today's own date stays this year; e.g.
                // today June 8, "7.6" gives next year's June 7.
                if (candidate.isBefore(today)) LocalDate.of(today.year + 1, month, day) else candidate
            }
        }.getOrNull() // an impossible calendar date (31.2) is "not a date", not a crash
    }

    /** Convert the flexible input to the ISO token, or null when it isn't a date. */
    fun toIso(text: String?, today: LocalDate = Dates.today()): String? =
        parse(text, today)?.format(ISO)

    /** Whether the text is acceptable: blank is valid, otherwise it must parse as a date. */
    fun isValid(text: String?, today: LocalDate = Dates.today()): Boolean =
        text.isNullOrBlank() || parse(text, today) != null

    /** The editable date text derived from [iso], or blank when there is no date. */
    fun editText(iso: String?): String = fromIso(iso)?.let { Dates.full(it) } ?: ""

    /** The display label for a stored [iso]: the formatted date when it parses, otherwise
     *  [Dates.full] of the raw value. */
    fun label(iso: String?): String? = fromIso(iso)?.let { Dates.full(it) } ?: Dates.full(iso)

    private fun fromIso(iso: String?): LocalDate? =
        iso?.take(10)?.let { runCatching { LocalDate.parse(it, ISO) }.getOrNull() }
}
