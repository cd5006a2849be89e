package il.co.elravio.amalim.ui.sales

import il.co.elravio.amalim.core.Dates
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** A queued sale's creation time as an ISO offset date-time in the app's zone. */
internal fun queuedIso(createdAtMillis: Long): String =
    OffsetDateTime
        .ofInstant(Instant.ofEpochMilli(createdAtMillis), Dates.ZONE)
        .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

/** The day a queued sale belongs to. */
internal fun queuedDay(createdAtMillis: Long): LocalDate =
    Instant.ofEpochMilli(createdAtMillis).atZone(Dates.ZONE).toLocalDate()
