/*
 * Shows short success or alert messages in a Material snackbar coloured by kind. NoticeService
 * records a notice as current before asking the host state to show its text. NoticeHost reads
 * current to choose the background colour, so the host and the service must share the same
 * SnackbarHostState.
 */
package ru.evtatia.sdk.guiCompose.views.notice

import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import ru.evtatia.sdk.guiCompose.theme.YooTheme

/**
 * A short message to the user, shown as a snackbar: a success or an alert.
 */
class Notice private constructor(val message: String, val isAlert: Boolean) {

    suspend fun show(service: NoticeService) = service.show(this)

    companion object {
        fun success(message: String) = Notice(message, isAlert = false)
        fun alert(message: String) = Notice(message, isAlert = true)
    }
}

/**
 * Shows notices one at a time in its host state; current is the one on screen.
 */
class NoticeService(private val hostState: SnackbarHostState) {
    var current: Notice? by mutableStateOf(null)
        private set

    /**
     * current is set before showSnackbar suspends, so it is already in place when the host draws
     * the snackbar. It keeps the last notice after the snackbar is gone.
     */
    suspend fun show(notice: Notice) {
        current = notice
        hostState.showSnackbar(notice.message)
    }
}

@Composable
fun rememberNoticeService(hostState: SnackbarHostState): NoticeService = remember(hostState) { NoticeService(hostState) }

@Composable
fun NoticeHost(hostState: SnackbarHostState, service: NoticeService) {
    SnackbarHost(hostState) { data ->
        Snackbar(
            backgroundColor = if (service.current?.isAlert == true) YooTheme.colors.type.alert else YooTheme.colors.theme.success,
            contentColor = YooTheme.colors.type.inverse,
        ) { Text(data.message) }
    }
}
