package il.co.elravio.amalim.ui.reports

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.components.BranchPicker
import il.co.elravio.amalim.ui.components.SectionLabel

/**
 * The filters of a ranged report: a row of range chips, a row of grouping chips from
 * [groupOptions] (the id kept in [RangedUi.groupBy] to its label) and the branch picker, where
 * null means all branches. Each choice goes to [vm], which reloads the report.
 */
@Composable
fun RangedFilters(
    ui: RangedUi<*>,
    groupOptions: List<Pair<String, String>>,
    vm: RangedReportViewModel<*>,
) {
    val ranges = listOf(
        ReportRange.Today to stringResource(R.string.common_today),
        ReportRange.Yesterday to stringResource(R.string.common_yesterday),
        ReportRange.Days7 to stringResource(R.string.reports_range_7),
        ReportRange.Days30 to stringResource(R.string.reports_range_30),
    )
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        SectionLabel(stringResource(R.string.reports_range_label))
        ChipRow {
            for ((range, label) in ranges) {
                FilterChip(
                    selected = ui.range == range,
                    onClick = { vm.setRange(range) },
                    label = { Text(label) },
                )
            }
        }
        SectionLabel(stringResource(R.string.reports_group_label))
        ChipRow {
            for ((id, label) in groupOptions) {
                FilterChip(
                    selected = ui.groupBy == id,
                    onClick = { vm.setGroupBy(id) },
                    label = { Text(label) },
                )
            }
        }
        BranchPicker(ui.branches, ui.branchId, vm::setBranch, Modifier.padding(top = 4.dp), allowAll = true)
    }
}

/** Chips side by side, scrolling sideways when they don't fit. */
@Composable
private fun ChipRow(content: @Composable () -> Unit) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) { content() }
}
