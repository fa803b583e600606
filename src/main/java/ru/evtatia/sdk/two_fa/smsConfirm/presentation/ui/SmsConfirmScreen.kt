/*
 * Renders an SMS code confirmation screen from an SmsConfirmUiState: a scaffold with a top bar, a
 * snackbar host and a centered body that switches between a loading, an initial-error and a
 * content layout. User actions leave only through the callbacks passed in, while one-off notices
 * arrive on a channel and are shown through a notice service built on the same snackbar host state
 * the scaffold displays. The screen's scroll state is shared with the content layout so the top
 * bar can elevate once the form is scrolled. While a request is running, the code input and resend
 * button are disabled and a progress overlay covers the form.
 */
package ru.evtatia.sdk.two_fa.smsConfirm.presentation.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.channels.ReceiveChannel
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.form.ConfirmCodeInputView
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost
import ru.evtatia.sdk.guiCompose.views.notice.rememberNoticeService
import ru.evtatia.sdk.guiCompose.views.topbar.TopBarDefault
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.two_fa.R
import ru.evtatia.sdk.two_fa.utils.InitState
import ru.evtatia.sdk.two_fa.utils.InitialErrorState
import ru.evtatia.sdk.two_fa.utils.ResendTimerButton

@Composable
internal fun SmsConfirmScreen(
    state: SmsConfirmUiState,
    notices: ReceiveChannel<Notice>,
    onBack: () -> Unit,
    onReload: () -> Unit,
    onValueChange: (String) -> Unit,
    onHelpClick: () -> Unit
) {

    // Remembered so the same host state survives recomposition; both noticeService and NoticeHost
    // must use this one instance for notices to appear.
    val snackbarHostState = remember { SnackbarHostState() }
    val noticeService = rememberNoticeService(snackbarHostState)

    val listState = rememberScrollState()
    // derivedStateOf makes isElevated change only when the offset crosses zero (0 gives false, 1
    // or 300 gives true), so the top bar recomposes on that switch rather than on every scrolled
    // pixel.
    val isElevated by remember { derivedStateOf { listState.value > 0 } }

    // Each notice received through observe is shown with noticeService, which then uses the
    // snackbar host below.
    notices.observe { it.show(noticeService) }

    // safeDrawingPadding keeps the whole scaffold, top bar included, clear of system bars and
    // cutouts.
    Scaffold(
        modifier = Modifier.safeDrawingPadding(),
        topBar = {
            TopBarDefault(
                onBack = onBack,
                menuContent = { SmsConfirmTopBarTitle(state, onHelpClick) },
                isElevated = isElevated
            )
        },
        snackbarHost = { NoticeHost(snackbarHostState, noticeService) },
        backgroundColor = YooTheme.colors.theme.tintBg,
        content = { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center
            ) {
                // The initial-error layout uses the action carried in its own state rather than
                // onReload; only the content layout receives the scroll state and the input
                // callbacks.
                when (state) {
                    is SmsConfirmUiState.Init -> InitState()

                    is SmsConfirmUiState.InitialError -> InitialErrorState(
                        subtitleText = state.failureDescription,
                        actionText = state.actionText,
                        titleText = state.failureTitle,
                        onAction = state.onAction
                    )

                    is SmsConfirmUiState.Content -> ContentState(
                        listState,
                        state,
                        onValueChange,
                        onReload
                    )
                }
            }
        }
    )
}

/**
 * Called inside the centered Box of SmsConfirmScreen, so its column and the progress overlay are
 * stacked in that Box.
 */
@Composable
private fun ContentState(
    listState: ScrollState,
    state: SmsConfirmUiState.Content,
    onValueChange: (String) -> Unit,
    onReload: () -> Unit
) {
    // SpaceBetween separates the top group (title, input, texts) from the resend button at the
    // column's end, and verticalScroll drives the shared scroll state read for top bar elevation.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(listState)
            .padding(horizontal = YooTheme.dimens.spaceM),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TitleText(stringResource(id = R.string.two_fa_sms_confirm_title))
            // The input shows state.confirmCode and reports edits through onValueChange; it is
            // disabled whenever the progress indicator is on.
            ConfirmCodeInputView(
                value = state.confirmCode,
                modifier = Modifier
                    .padding(top = YooTheme.dimens.space3XL)
                    .testTag("SmsConfirmTestTags.smsCodeInput"),
                length = state.codeLength,
                enabled = !state.isEnabledProgressIndicator,
                onValueChange = onValueChange
            )
            // The phone from state is substituted into the description's format string.
            DescriptionText(stringResource(id = R.string.two_fa_sms_confirm_description, state.phone))
            CodeErrorText(state.failure)
        }

        // Disabled during progress just like the input, so a resend cannot start while another
        // request runs; availableTo receives state.nextAvailableFrom.
        ResendTimerButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = YooTheme.dimens.spaceM)
                .testTag("SmsConfirmTestTags.resendSmsButton"),
            actionTextResId = R.string.two_fa_sms_confirm_retry_action_text,
            timerTextResId = R.string.two_fa_sms_confirm_retry_timer_text,
            availableTo = state.nextAvailableFrom,
            onAction = onReload,
            enabled = !state.isEnabledProgressIndicator,
        )
    }

    // Emitted after the column, so within the parent Box it is drawn on top of the form.
    ProgressIndicator(state.isEnabledProgressIndicator)
}

@Composable
private fun TitleText(text: String) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("SmsConfirmTestTags.titleText"),
        color = YooTheme.colors.type.primary,
        textAlign = TextAlign.Center,
        style = YooTheme.typography.title1,
    )
}

@Composable
private fun DescriptionText(text: String) {
    // Limited to two lines and ellipsized so a long phone or description cannot push the form
    // downward.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = YooTheme.dimens.space2XL)
            .testTag("SmsConfirmTestTags.descriptionText"),
        color = YooTheme.colors.type.secondary,
        textAlign = TextAlign.Center,
        style = YooTheme.typography.body,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
    )
}

@Composable
private fun CodeErrorText(failure: String?) {
    // A null failure emits nothing at all, so no empty padded row is left below the description.
    failure?.let {
        Text(
            text = it,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = YooTheme.dimens.spaceXL)
                .testTag("SmsConfirmTestTags.codeErrorText"),
            color = YooTheme.colors.type.alert,
            textAlign = TextAlign.Center,
            style = YooTheme.typography.body,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}

@Composable
private fun ProgressIndicator(isEnabledProgressIndicator: Boolean) {
    // When false nothing is emitted; when true a full-size box centers the spinner over the whole
    // content area.
    if (isEnabledProgressIndicator) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = YooTheme.colors.theme.tint)
        }
    }
}
