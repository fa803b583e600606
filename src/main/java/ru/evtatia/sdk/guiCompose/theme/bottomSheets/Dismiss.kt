package ru.evtatia.sdk.guiCompose.theme.bottomSheets

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Hides the sheet in scope, then calls onDismissed once it is hidden. */
fun SheetState.dismiss(scope: CoroutineScope, onDismissed: () -> Unit) {
    scope.launch { hide() }.invokeOnCompletion { if (!isVisible) onDismissed() }
}
