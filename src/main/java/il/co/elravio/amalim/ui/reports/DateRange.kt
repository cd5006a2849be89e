package il.co.elravio.amalim.ui.reports

/** An inclusive range of ISO dates (yyyy-MM-dd), as the report endpoints take it. */
data class DateRange(val from: String, val to: String)
