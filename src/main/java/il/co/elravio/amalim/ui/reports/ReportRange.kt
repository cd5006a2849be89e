package il.co.elravio.amalim.ui.reports

/** Range presets the filtered-report tabs share. */
enum class ReportRange { Today, Yesterday, Days7, Days30 }
