package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

/**
 * What the email confirmation screen shows. nextAvailableFrom is when a new code may be asked
 * for, in epoch milliseconds.
 */
internal sealed interface EmailConfirmUiState {
    data object Init : EmailConfirmUiState

    data class Content(
        val email: String,
        val confirmCode: String,
        val failure: String?,
        val nextAvailableFrom: Long,
        val isEnabledProgressIndicator: Boolean,
        val isConfirmEnabled: Boolean,
    ) : EmailConfirmUiState

    data class InitialError(
        val titleText: String,
        val subtitleText: String,
        val actionText: String,
        val onAction: () -> Unit,
    ) : EmailConfirmUiState
}
