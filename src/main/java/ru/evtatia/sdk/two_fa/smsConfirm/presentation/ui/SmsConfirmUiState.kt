package ru.evtatia.sdk.two_fa.smsConfirm.presentation.ui

import androidx.compose.runtime.Composable
import ru.evtatia.sdk.two_fa.utils.TopBarHelpItem

/**
 * What the SMS confirmation screen shows. nextAvailableFrom is when a new SMS may be asked for,
 * in epoch milliseconds.
 */
internal sealed interface SmsConfirmUiState {
    data object Init : SmsConfirmUiState

    data class Content(
        val phone: String,
        val confirmCode: String,
        val codeLength: Int,
        val failure: String?,
        val nextAvailableFrom: Long,
        val isEnabledProgressIndicator: Boolean,
    ) : SmsConfirmUiState

    data class InitialError(
        val failureTitle: String,
        val failureDescription: String,
        val actionText: String,
        val onAction: () -> Unit,
    ) : SmsConfirmUiState
}

/** The top bar's item: help, once the content shows; disabled while the progress indicator runs. */
@Composable
internal fun SmsConfirmTopBarTitle(state: SmsConfirmUiState, onHelpClick: () -> Unit) {
    if (state is SmsConfirmUiState.Content) {
        TopBarHelpItem(onClick = onHelpClick, isEnabled = !state.isEnabledProgressIndicator)
    }
}
