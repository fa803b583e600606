/*
 * Wraps Material's outlined text field into a labelled single-line input. When there is an error,
 * the input gets a red border and the error text is shown beneath it. The caller holds both the
 * value and the error, and the view keeps no state of its own.
 */
package ru.evtatia.sdk.guiCompose.views.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import ru.evtatia.sdk.guiCompose.theme.YooTheme

/**
 * A one-line text field with its label and, below it, the error when there is one. Unless
 * showFocusedValue is set, the value is masked.
 */
@Composable
fun TextInputView(
    modifier: Modifier = Modifier,
    value: String,
    label: String,
    error: String? = null,
    showFocusedValue: Boolean = false,
    onValueChange: (String) -> Unit,
    enabled: Boolean = true,
) {
    Column(modifier) {
        // Masking depends on showFocusedValue alone, not on focus, so with the default false every
        // use of this view shows dots, whatever the field holds.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            label = { Text(label) },
            isError = error != null,
            singleLine = true,
            visualTransformation = if (showFocusedValue) VisualTransformation.None else PasswordVisualTransformation(),
            colors = TextFieldDefaults.outlinedTextFieldColors(
                focusedBorderColor = YooTheme.colors.theme.tint,
                errorBorderColor = YooTheme.colors.type.alert,
            ),
        )
        // An empty string still counts as an error: the border turns red and an empty line of text
        // is added below.
        if (error != null) {
            Text(error, color = YooTheme.colors.type.alert, style = YooTheme.typography.body)
        }
    }
}
