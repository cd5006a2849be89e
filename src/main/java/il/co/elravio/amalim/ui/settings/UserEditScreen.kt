/*
 * Builds the manager-only screen for adding or editing one user, and a branch picker.
 * UserEditScreen wraps the content in ManagerOnly; UserEditContent gets a view model keyed by the
 * user id, collects its ui state and pops the back stack once ui.saved turns true. The save button
 * calls vm.save, and the form is drawn inside LoadBox with retry bound to vm.load. One
 * MutableState flag is shared by the form and the confirm dialog, which calls vm.resetPin only
 * after confirmation. BranchDropdown shows a read-only field whose menu opens only while enabled.
 */
package il.co.elravio.amalim.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import il.co.elravio.amalim.R
import il.co.elravio.amalim.data.api.BranchDto
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.BottomActions
import il.co.elravio.amalim.ui.components.LoadBox
import il.co.elravio.amalim.ui.components.ManagerOnly
import il.co.elravio.amalim.ui.components.ScreenScaffold
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

/**
 * Add / edit one user. Manager-only, including the "reset PIN" action when editing.
 */
@Composable
fun UserEditScreen(nav: NavHostController, userId: String?) {
    // A null id means add mode; this title is picked from the id alone, before any view model
    // state exists.
    val isNew = userId == null
    ManagerOnly(nav, title = stringResource(
        if (isNew) R.string.user_edit_title_new else R.string.user_edit_title_edit,
    )) {
        UserEditContent(nav, userId)
    }
}

@Composable
private fun UserEditContent(nav: NavHostController, userId: String?) {
    val graph = LocalAppGraph.current
    // The key gives each user id its own view model instance, so editing user "7" and adding a new
    // user ("userEdit:null") never share state.
    val vm: UserEditViewModel = viewModel(key = "userEdit:$userId", factory = factoryOf { UserEditViewModel(graph, userId) })
    // The State object is kept as well as delegated, so the same live state can be passed to the
    // form content below.
    val uiState = vm.ui.collectAsState()
    val ui by uiState
    // The form's reset button raises this flag; the confirm dialog below reads and clears it.
    val resetDialog = remember { mutableStateOf(false) }
    // Writes through this delegate go to the same MutableState handed to the form, so either side
    // can raise or clear the flag.
    var confirmReset by resetDialog
    // Leave the screen once the user has been saved.
    LaunchedEffect(ui.saved) { if (ui.saved) nav.popBackStack() }

    // Unlike the outer title, this one follows ui.isNew from the view model state.
    val title = stringResource(
        if (ui.isNew) R.string.user_edit_title_new else R.string.user_edit_title_edit,
    )
    ScreenScaffold(
        title = title,
        subtitle = ui.original?.username,
        onBack = { nav.popBackStack() },
        bottomBar = {
            BottomActions {
                // Stays disabled until ui.canSave is true.
                Button(
                    onClick = vm::save, enabled = ui.canSave, modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AmalimColors.Navy, contentColor = Color.White),
                ) {
                    // While a save is running the label is replaced by an 18dp spinner, so the
                    // button keeps its place in the bar.
                    if (ui.busy) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = Color.White)
                    else Text(stringResource(R.string.common_save))
                }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // LoadBox decides from ui.load what to show; its retry action reloads through the view
            // model.
            LoadBox(ui.load, onRetry = vm::load) {
                // UserEditFormContent returns a function, which is then called with the argument
                // LoadBox passes to this lambda.
                UserEditFormContent(vm, uiState, resetDialog)(it)
            }
        }
    }

    // Confirm clears the flag before calling resetPin; dismiss and cancel only clear it. The body
    // falls back to an empty name when original is null.
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = { Text(stringResource(R.string.user_edit_reset_dialog_title), fontWeight = FontWeight.SemiBold) },
            text = { Text(stringResource(R.string.user_edit_reset_dialog_body, ui.original?.displayName ?: "")) },
            confirmButton = {
                TextButton(onClick = { confirmReset = false; vm.resetPin() }) { Text(stringResource(R.string.user_edit_reset_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmReset = false }) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }
}

/**
 * A dropdown picker over the branch list. While [enabled] is false the menu
 * does not open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BranchDropdown(
    branches: List<BranchDto>,
    selectedId: String?,
    onSelect: (String) -> Unit,
    enabled: Boolean,
) {
    var expanded by remember { mutableStateOf(false) }
    val inactiveLabel = stringResource(R.string.user_edit_branch_inactive_label)
    // If selectedId is null or matches no branch in the list, the field shows the "choose" prompt
    // instead of a name.
    val selectedName = branches.firstOrNull { it.id == selectedId }
        ?.let { nameOf(it, inactiveLabel) }
        ?: stringResource(R.string.user_edit_branch_choose)

    // The menu opens only when both the local flag and enabled are true, and expand requests are
    // ignored while disabled.
    ExposedDropdownMenuBox(expanded = expanded && enabled, onExpandedChange = { if (enabled) expanded = it }) {
        // The field is read-only with a no-op change handler; its text changes only when the
        // caller passes a new selectedId.
        OutlinedTextField(
            value = selectedName,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled),
            enabled = enabled,
            readOnly = true,
            textStyle = MaterialTheme.typography.bodyLarge,
            label = { Text(stringResource(R.string.user_edit_branch)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = AmalimColors.Navy,
                unfocusedBorderColor = AmalimColors.Line,
            ),
        )
        ExposedDropdownMenu(expanded = expanded && enabled, onDismissRequest = { expanded = false }) {
            // Every branch is listed, inactive ones included under the inactive label; a click
            // reports the branch id and closes the menu.
            branches.forEach { b ->
                DropdownMenuItem(
                    text = { Text(nameOf(b, inactiveLabel)) },
                    onClick = { onSelect(b.id); expanded = false },
                )
            }
        }
    }
}

/** Branch name, formatted into the inactive label when the branch is inactive. */
private fun nameOf(b: BranchDto, inactiveLabel: String): String =
    if (b.isActive) b.name else inactiveLabel.format(b.name)
