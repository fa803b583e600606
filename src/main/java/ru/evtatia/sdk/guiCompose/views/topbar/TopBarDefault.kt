package ru.evtatia.sdk.guiCompose.views.topbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.guiCompose.theme.YooTheme

/**
 * The screens' top bar: back, a title and the screen's own items on the right. It casts a shadow
 * while isElevated, such as when the content under it has scrolled.
 */
@Composable
fun TopBarDefault(
    title: String = "",
    onBack: () -> Unit,
    menuContent: @Composable RowScope.() -> Unit = {},
    isElevated: Boolean = false,
) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = YooTheme.colors.type.primary)
            }
        },
        actions = menuContent,
        backgroundColor = YooTheme.colors.theme.tintBg,
        elevation = if (isElevated) 4.dp else 0.dp,
    )
}
