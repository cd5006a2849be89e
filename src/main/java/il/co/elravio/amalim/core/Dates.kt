package il.co.elravio.amalim.core

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Israel-local civil-time formatting for display. A civil date is `yyyy-MM-dd` in [ZONE].
 *
 * ISO offset timestamps are rendered as Israel-local times. A date-only value is rendered literally.
 */
object Dates {

    // IANA zone id, not an abbreviation.
    val ZONE: ZoneId = ZoneId.of("Asia/Jerusalem")

    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance per pattern is
     * enough.
     */
    private val HHMM = DateTimeFormatter.ofPattern("HH:mm")
    /**
     * Single-letter fields print without leading zeros, so 5 March renders as "5.3".
     */
    private val DAY_MONTH = DateTimeFormatter.ofPattern("d.M")
    private val DMY_FULL = DateTimeFormatter.ofPattern("d.M.yyyy")

    /** Current Israel-local civil date. */
    fun today(): LocalDate = LocalDate.now(ZONE)

    /** Current Israel-local instant as an ISO offset timestamp — e.g. `...+02:00`. */
    fun nowIso(): String = OffsetDateTime.now(ZONE).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    /** Civil date ISO (`YYYY-MM-DD`). */
    fun isoDate(date: LocalDate): String = date.toString()

    /** ISO offset timestamp → Israel-local `HH:mm`, or null when absent/unparseable. */
    fun time(iso: String?): String? = parse(iso)?.atZone(ZONE)?.format(HHMM)

    /** ISO offset timestamp → Israel-local `d.M`, or null. */
    fun dayMonth(iso: String?): String? = parse(iso)?.atZone(ZONE)?.format(DAY_MONTH)

    /** ISO offset timestamp → Israel-local `d.M.yyyy`, or null. */
    fun full(iso: String?): String? = parse(iso)?.atZone(ZONE)?.format(DMY_FULL)

    /** Date-only value → `d.M.yyyy`, rendered literally. */
    fun full(date: LocalDate): String = date.format(DMY_FULL)

    private fun parse(iso: String?): Instant? = iso?.let {
        // A string without an offset, such as a bare date, fails to parse and yields null rather
        // than throwing.
        runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull()
    }
}
