package il.co.elravio.amalim.ui.settings

import il.co.elravio.amalim.core.Dates
import java.time.Instant
import java.time.format.DateTimeFormatter

/** One shared formatter; DateTimeFormatter is immutable and thread-safe. */
private val DATE_TIME = DateTimeFormatter.ofPattern("d.M.yyyy HH:mm")

/** An epoch-millis instant as Israel-local `d.M.yyyy HH:mm`, e.g. "5.3.2025 14:07". */
fun dateTimeLabel(epochMillis: Long): String =
    Instant.ofEpochMilli(epochMillis).atZone(Dates.ZONE).format(DATE_TIME)
