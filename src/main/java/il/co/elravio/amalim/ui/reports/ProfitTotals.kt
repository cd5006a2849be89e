/*
 * Sums the rows of a profitability report into one totals record and derives the margin from those
 * sums.
 */
package il.co.elravio.amalim.ui.reports

import il.co.elravio.amalim.data.api.ProfitReport

/** סיכום רווחיות — סכומי השורות של דוח הרווחיות. */
data class ProfitTotals(
    val units: Int,
    val revenue: Long,
    val cogs: Long,
    val gross: Long,
) {
    /** שולי רווח (%) — `null` כשאין הכנסה. */
    val marginPct: Double? get() = if (revenue > 0) gross * 100.0 / revenue else null

    companion object {
        /**
         * An empty report gives zero for each sum, so marginPct returns null. With revenue 2000
         * and gross 500, it returns 25.0.
         */
        fun of(report: ProfitReport): ProfitTotals = ProfitTotals(
            units = report.rows.sumOf { it.units },
            revenue = report.rows.sumOf { it.revenue },
            cogs = report.rows.sumOf { it.cogs },
            gross = report.rows.sumOf { it.grossProfit },
        )
    }
}
