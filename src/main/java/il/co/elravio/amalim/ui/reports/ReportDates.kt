/*
 * Maps a range preset to start and end ISO dates, both inclusive, counted back from today's date
 * in Dates.ZONE.
 */
package il.co.elravio.amalim.ui.reports

import il.co.elravio.amalim.core.Dates
import java.time.Instant
import java.time.LocalDate

object ReportDates {
    fun rangeOf(range: ReportRange, now: Instant = Instant.now()): DateRange {
        val today = now.atZone(Dates.ZONE).toLocalDate()
        return when (range) {
            ReportRange.Today -> DateRange(Dates.isoDate(today), Dates.isoDate(today))
            ReportRange.Yesterday -> DateRange(Dates.isoDate(today.minusDays(1)), Dates.isoDate(today.minusDays(1)))
            // Both ends count, so six days back plus today gives seven days; on the 10th this is
            // the 4th to the 10th.
            ReportRange.Days7 -> DateRange(Dates.isoDate(today.minusDays(6)), Dates.isoDate(today))
            // Likewise 29 days back plus today gives 30 days.
            ReportRange.Days30 -> DateRange(Dates.isoDate(today.minusDays(29)), Dates.isoDate(today))
        }
    }
}
