/*
 * Draws a screen's main Material button in the theme's tint and disabled colours, and shows a
 * small spinner in place of the label while work is in progress.
 */
package ru.evtatia.sdk.guiCompose.views.buttons

import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.guiCompose.theme.YooTheme

/**
 * The main action of a screen. Clicks depend on enabled alone; while isProgress is set a spinner
 * stands in for the text.
 */
@Composable
fun PrimaryButtonView(
    text: String,
    modifier: Modifier = Modifier,
    isProgress: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // isProgress does not disable the button, so a caller that wants clicks ignored during work
    // must also pass enabled = false.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = YooTheme.colors.theme.tint,
            contentColor = YooTheme.colors.type.inverse,
            disabledBackgroundColor = YooTheme.colors.theme.disabled,
            disabledContentColor = YooTheme.colors.type.secondary,
        ),
    ) {
        if (isProgress) {
            // The spinner uses inverse, the same colour as the enabled label, so it stays visible
            // on the tint background.
            CircularProgressIndicator(Modifier.size(20.dp), color = YooTheme.colors.type.inverse, strokeWidth = 2.dp)
        } else {
            Text(text)
        }
    }
}
