/*
 * Shows the branch list from BranchesViewModel inside ManagerOnly, lets each row's switch set
 * whether a branch is active, and opens one name dialog to add or rename a branch. The view
 * model's ui state drives all of it: load feeds the list, dialog picks which dialog shows, busyId
 * locks the row or dialog in progress, and errorRes holds a message. Every callback goes straight
 * to a view-model method, and the dialog's typed text is the only state the composables keep.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.BranchDto
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.Card
import il.co.elravio.amalim.ui.components.Chip
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ManagerOnly
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Wraps the content in ManagerOnly, which receives the same title string the scaffold shows.
 */
@Composable
fun BranchesScreen(nav: NavHostController) = ManagerOnly(nav, stringResource(R.string.branches_title)) {
  BranchesContent(nav)
}

@Composable
private fun BranchesContent(nav: NavHostController) {
  val graph = LocalAppGraph.current
  // viewModel returns the existing instance for this owner if there is one, so the factory lambda
  // and its graph are used only on first creation.
  val vm: BranchesViewModel = viewModel(factory = factoryOf { BranchesViewModel(graph) })
  val ui by vm.ui.collectAsState()

  ScreenScaffold(
    title = stringResource(R.string.branches_title),
    onBack = { nav.popBackStack() },
    bottomBar = { BottomActions { BigButton(stringResource(R.string.branches_new), onClick = vm::openNew) } },
  ) { pad ->
    Column(Modifier.fillMaxSize().padding(pad)) {
      // The banner shows only while no dialog is open, because the open dialog shows the same
      // errorRes itself. The !! is needed because ui is a delegated property, so Kotlin cannot
      // smart-cast it after the null check.
      if (ui.errorRes != null && ui.dialog == null) {
        Banner(stringResource(ui.errorRes!!), ButtonTone.Danger, Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
      }
      // LoadBox picks loading, failure with retry via vm.load, the empty text when the list is
      // empty, or the list itself.
      LoadBox(load = ui.load, onRetry = vm::load, isEmpty = { it.isEmpty() }, empty = { Text(stringResource(R.string.branches_empty_title)) }) { branches ->
        LazyColumn(
          contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
          verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
          // Rows are keyed by branch id so each row keeps its identity when the list changes.
          // LazyColumn fails at runtime if two branches share an id.
          items(branches.size, key = { branches[it].id }) { idx ->
            val branch = branches[idx]
            // Only the row whose id equals busyId is disabled. Tapping a card opens rename, and
            // the switch passes the new checked value to setActive.
            BranchRow(
              branch = branch,
              busy = ui.busyId == branch.id,
              onClick = { vm.openRename(branch) },
              onActive = { vm.setActive(branch, it) },
            )
          }
        }
      }
    }
  }

  // Binding the dialog to d lets the Rename branch smart-cast and read d.branch. In both dialogs,
  // busy is true while any operation is pending (busyId not null), not only one for this branch.
  when (val d = ui.dialog) {
    BranchDialog.New -> BranchNameDialog(
      title = stringResource(R.string.branches_new),
      initialName = "",
      busy = ui.busyId != null,
      errorRes = ui.errorRes,
      confirmLabel = stringResource(R.string.common_add),
      onConfirm = vm::create,
      onDismiss = vm::closeDialog,
    )
    is BranchDialog.Rename -> BranchNameDialog(
      title = stringResource(R.string.branches_dialog_rename_title),
      initialName = d.branch.name,
      busy = ui.busyId != null,
      errorRes = ui.errorRes,
      confirmLabel = stringResource(R.string.common_save),
      onConfirm = { vm.rename(d.branch, it) },
      onDismiss = vm::closeDialog,
    )
    // With no dialog requested, nothing extra is drawn.
    null -> Unit
  }
}

// Tapping the row opens the rename dialog; the only in-row control is the active toggle (no dialog).
@Composable
private fun BranchRow(branch: BranchDto, busy: Boolean, onClick: () -> Unit, onActive: (Boolean) -> Unit) {
  Card(onClick = onClick) {
    Row(
      Modifier.fillMaxWidth(),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
      Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Inactive branches get the faint ink colour plus an inactive chip below the name.
        Text(branch.name, style = MaterialTheme.typography.titleLarge, color = if (branch.isActive) AmalimColors.Ink else AmalimColors.InkFaint)
        if (!branch.isActive) {
          Chip(stringResource(R.string.branches_inactive))
        }
      }
      val label = stringResource(R.string.branches_active)
      // The switch is bound to branch.isActive, so it moves only once the view model supplies a
      // changed branch. It is disabled while this row is busy.
      Switch(
        checked = branch.isActive,
        onCheckedChange = onActive,
        modifier = Modifier.semantics { contentDescription = label },
        enabled = !busy,
        colors = SwitchDefaults.colors(
          checkedTrackColor = AmalimColors.Navy,
        ),
      )
    }
  }
}

// One name field — used both for a new branch and a rename (title + confirm text change).
@Composable
private fun BranchNameDialog(
  title: String,
  initialName: String,
  busy: Boolean,
  errorRes: Int?,
  confirmLabel: String,
  onConfirm: (String) -> Unit,
  onDismiss: () -> Unit,
) {
  // Re-keyed so reopening with another branch's name seeds the field.
  var name by remember(initialName) { mutableStateOf(initialName) }
  // Outside taps and back presses are ignored while busy. The lambda is re-created only when busy
  // or onDismiss changes.
  val onDismissUnlessBusy = remember(busy, onDismiss) { { if (!busy) onDismiss() } }
  AlertDialog(
    onDismissRequest = onDismissUnlessBusy,
    icon = null,
    title = { Text(title) },
    text = {
      Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Edits only change local state, and nothing reaches the view model until confirm passes
        // the current name. The field is locked while busy.
        AmalimTextField(name, onValueChange = { name = it }, label = stringResource(R.string.branches_field_name), enabled = !busy)
        // Errors show inside the dialog so they stay visible above the scrim.
        if (errorRes != null) Banner(stringResource(errorRes), ButtonTone.Danger)
      }
    },
    confirmButton = {
      TextButton(onClick = { onConfirm(name) }, enabled = name.isNotBlank() && !busy) { Text(confirmLabel) }
    },
    dismissButton = {
      TextButton(onClick = onDismiss, enabled = !busy) { Text(stringResource(R.string.common_cancel)) }
    },
  )
}
