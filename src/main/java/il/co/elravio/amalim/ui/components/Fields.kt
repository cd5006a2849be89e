/*
 * Text entry: a plain outlined field, a PIN field, a shekel amount field that keeps its own text,
 * a quantity stepper and a search box.
 */
package il.co.elravio.amalim.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import il.co.elravio.amalim.core.Money
import il.co.elravio.amalim.ui.theme.AmalimColors

/** An outlined text field; [supportingText] shows under it (the error, when [isError]). */
@Composable
fun AmalimTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    singleLine: Boolean = true,
    enabled: Boolean = true,
    isError: Boolean = false,
    supportingText: String? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = singleLine,
        enabled = enabled,
        isError = isError,
        supportingText = supportingText?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}

/** A PIN: digits only, hidden as typed. */
@Composable
fun PinField(value: String, onValueChange: (String) -> Unit, label: String, isError: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = { text -> onValueChange(text.filter { it.isDigit() }) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        isError = isError,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    )
}

/**
 * A shekel amount. The field keeps the text as typed; [value] only seeds it (or, with [hint], shows
 * as a placeholder while the field is empty). Every edit reports the parsed agorot, or null when
 * the text isn't an amount.
 */
@Composable
fun MoneyField(
    value: Long?,
    onValueChange: (Long?) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    enabled: Boolean = true,
    hint: Boolean = false,
) {
    var text by remember { mutableStateOf(if (value == null || hint) "" else Money.editText(value)) }
    OutlinedTextField(
        value = text,
        onValueChange = { text = it; onValueChange(Money.parseShekels(it)) },
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = if (hint && value != null) { { Text(Money.editText(value)) } } else null,
        prefix = { Text("\u20aa") },
        singleLine = true,
        enabled = enabled,
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}

/** − value + ; never below [min]. */
@Composable
fun QtyStepper(
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    min: Int = 1,
    enabled: Boolean = true,
) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        QuietButton("−", { onValueChange(value - 1) }, enabled = enabled && value > min)
        Text(
            value.toString(),
            modifier = Modifier.widthIn(min = 40.dp),
            style = MaterialTheme.typography.titleMedium,
            color = AmalimColors.Ink,
            textAlign = TextAlign.Center,
        )
        QuietButton("+", { onValueChange(value + 1) }, enabled = enabled)
    }
}

/** A search box. */
@Composable
fun SearchField(value: String, onChange: (String) -> Unit, placeholder: String, modifier: Modifier = Modifier) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        singleLine = true,
    )
}
