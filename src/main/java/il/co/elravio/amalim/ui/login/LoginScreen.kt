/*
 * Shows the login form and wires it to a LoginViewModel built from the app graph. Data flows one
 * way: the screen reads the view model's LoginUi state and redraws, while field edits and the
 * button call back into setUsername, setPin and login. The busy flag, error banner and button
 * state all come from the same state snapshot.
 */
package il.co.elravio.amalim.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import il.co.elravio.amalim.R
import il.co.elravio.amalim.ui.LocalAppGraph
import il.co.elravio.amalim.ui.components.BigButton
import il.co.elravio.amalim.ui.components.Banner
import il.co.elravio.amalim.ui.components.AmalimTextField
import il.co.elravio.amalim.ui.components.ButtonTone
import il.co.elravio.amalim.ui.components.PinField
import il.co.elravio.amalim.ui.components.factoryOf
import il.co.elravio.amalim.ui.theme.AmalimColors

@Composable
fun LoginScreen() {
    val graph = LocalAppGraph.current
    // The factory runs only when this owner has no LoginViewModel yet, so the same instance
    // survives recomposition and keeps the graph it was first built with.
    val vm: LoginViewModel = viewModel(factory = factoryOf { LoginViewModel(graph) })
    // Each new LoginUi value recomposes the screen.
    val ui by vm.ui.collectAsState()

    // The inset and IME padding come before verticalScroll, so the scrolling content stays inside
    // the safe area and above the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(Modifier.height(40.dp))
        Text(
            stringResource(R.string.app_name),
            color = AmalimColors.Navy,
            fontSize = 44.sp,
            fontWeight = FontWeight.Black,
        )
        Text(stringResource(R.string.login_subtitle), color = AmalimColors.InkSoft,
            style = MaterialTheme.typography.bodyLarge)

        Spacer(Modifier.height(24.dp))

        // The username is locked while a login is in flight, but the PIN field gets no enabled
        // flag.
        AmalimTextField(
            value = ui.username,
            onValueChange = vm::setUsername,
            label = stringResource(R.string.login_username),
            enabled = !ui.busy,
        )
        // Any error, not only a PIN error, outlines the PIN field.
        PinField(
            value = ui.pin,
            onValueChange = vm::setPin,
            label = stringResource(R.string.login_pin),
            isError = ui.errorRes != null,
        )

        // errorRes holds a resource ID, which is resolved to text only here. A null value hides
        // the banner.
        ui.errorRes?.let { messageRes ->
            Banner(stringResource(messageRes), tone = ButtonTone.Danger)
        }

        Spacer(Modifier.height(8.dp))
        // canSubmit needs a non-blank username, at least four PIN characters and no login in
        // progress. For example, "dana" with "123" keeps the button disabled.
        BigButton(
            text = stringResource(R.string.login_action),
            onClick = vm::login,
            enabled = ui.canSubmit,
            loading = ui.busy,
        )

        Spacer(Modifier.weight(1f))
        Text(
            stringResource(R.string.login_version, "1.0.0"),
            color = AmalimColors.InkFaint,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
