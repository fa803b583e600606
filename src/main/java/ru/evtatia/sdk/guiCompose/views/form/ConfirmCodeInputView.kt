/*
 * Collects a numeric confirmation code through one text field whose decoration draws a row of
 * fixed 40 by 48 dp cells, one for each expected digit. The caller holds the value. Each edit is
 * cleaned before it is handed back, so the text the caller receives never has more than length
 * digits.
 */
package ru.evtatia.sdk.guiCompose.views.form

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.guiCompose.theme.YooTheme

/**
 * A code of length digits, one cell a digit. Only digits are taken, up to length.
 */
@Composable
fun ConfirmCodeInputView(
    value: String,
    modifier: Modifier = Modifier,
    length: Int,
    enabled: Boolean = true,
    onValueChange: (String) -> Unit,
) {
    // Non-digits are dropped first and the rest is cut to length, so pasting "12a34567" with
    // length 6 gives "123456".
    BasicTextField(
        value = value,
        onValueChange = { input -> onValueChange(input.filter(Char::isDigit).take(length)) },
        modifier = modifier,
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        decorationBox = {
            Row(horizontalArrangement = Arrangement.spacedBy(YooTheme.dimens.spaceXS)) {
                // A cell is drawn for every position even when the value is shorter. getOrNull
                // leaves the missing positions blank, and a value longer than length shows only
                // its first length characters.
                repeat(length) { i ->
                    Box(
                        Modifier
                            .size(40.dp, 48.dp)
                            .border(1.dp, if (enabled) YooTheme.colors.theme.tint else YooTheme.colors.theme.disabled, RoundedCornerShape(8.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(value.getOrNull(i)?.toString() ?: "", style = YooTheme.typography.title1, color = YooTheme.colors.type.primary)
                    }
                }
            }
        },
    )
}
