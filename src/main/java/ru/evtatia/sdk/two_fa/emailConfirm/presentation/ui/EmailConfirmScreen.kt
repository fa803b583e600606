/*
 * Draws the email-confirmation step of two-factor sign-in as a Scaffold with a top bar, a snackbar
 * slot for notices and a body chosen by the type of EmailConfirmUiState. Notices come in over a
 * ReceiveChannel and are shown through a notice service bound to the same SnackbarHostState that
 * the Scaffold hosts. User actions leave only through the callback parameters. The one piece of
 * state the screen keeps is the text of the code field. In the Content state, the
 * isEnabledProgressIndicator flag locks the help item, the code field and the resend button, and
 * puts the confirm button into its progress look.
 */
package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import kotlinx.coroutines.channels.ReceiveChannel

import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.buttons.PrimaryButtonView
import ru.evtatia.sdk.guiCompose.views.form.TextInputView
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost
import ru.evtatia.sdk.guiCompose.views.notice.NoticeService
import ru.evtatia.sdk.guiCompose.views.notice.rememberNoticeService
import ru.evtatia.sdk.guiCompose.views.topbar.TopBarDefault
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.two_fa.R
import ru.evtatia.sdk.two_fa.utils.InitState
import ru.evtatia.sdk.two_fa.utils.InitialErrorState
import ru.evtatia.sdk.two_fa.utils.ResendTimerButton
import ru.evtatia.sdk.two_fa.utils.TopBarHelpItem

@Composable
internal fun EmailConfirmScreen(
    state: EmailConfirmUiState,
    notices: ReceiveChannel<Notice>,
    onCodeChanged: (String) -> Unit,
    onCodeResend: () -> Unit,
    onConfirm: () -> Unit,
    onHelp: () -> Unit,
    onBack: () -> Unit,
) {
    // Remembered so that one instance survives recomposition; it must be the same object given to
    // both rememberNoticeService and NoticeHost, or shown notices would not reach the Scaffold's
    // snackbar slot.
    val hostState = remember { SnackbarHostState() }
    val noticeService = rememberNoticeService(hostState)

    // Each Notice read from the channel is handed to its own show method together with the
    // service, so the notice decides how it is displayed.
    observe(notices) { notice -> notice.show(noticeService) }

    Scaffold(
        modifier = Modifier
            .safeDrawingPadding(),
        topBar = {
            TopBar(
                state = state,
                onNavigationClick = onBack,
                onItemClick = onHelp
            )
        },
        snackbarHost = { NoticeHost(hostState = hostState, service = noticeService) },
        backgroundColor = YooTheme.colors.theme.tintBg,
        content = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it),
                contentAlignment = Alignment.Center,
            ) {
                // Init draws InitState, Content draws the form, and InitialError draws a
                // full-screen error.
                when (state) {
                    is EmailConfirmUiState.Init -> InitState()

                    is EmailConfirmUiState.Content -> {
                        ContentState(
                            state = state,
                            onCodeChanged = onCodeChanged,
                            onCodeResend = onCodeResend,
                            onConfirm = onConfirm
                        )
                    }

                    is EmailConfirmUiState.InitialError -> with(state) {
                        // with(state) takes the texts and onAction from the error state itself, so
                        // the action on this path does not go through any of the screen's callback
                        // parameters.
                        InitialErrorState(
                            subtitleText = subtitleText,
                            actionText = actionText,
                            titleText = titleText,
                            onAction = onAction
                        )
                    }
                }
            }
        }
    )
}

@Composable
private fun TopBar(
    state: EmailConfirmUiState,
    onNavigationClick: () -> Unit,
    onItemClick: () -> Unit
) {
    // The title is always empty. The help item appears only in the Content state and is disabled
    // while a request is in progress. In the Init and InitialError states the bar offers only back
    // navigation.
    TopBarDefault(
        title = "",
        onBack = onNavigationClick,
        menuContent = {
            if (state is EmailConfirmUiState.Content) {
                TopBarHelpItem(
                    onClick = onItemClick,
                    isEnabled = !state.isEnabledProgressIndicator
                )
            }
        }
    )
}

@Composable
private fun TitleText() {
    // The test tags are plain string literals, so UI tests must match these exact strings.
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = YooTheme.dimens.spaceM)
            .testTag("EmailConfirmTestTags.titleText"),
        text = stringResource(id = R.string.two_fa_email_confirm_title,),
        style = YooTheme.typography.title1
    )
}

@Composable
private fun DescriptionText(email: String) {
    // The email is passed as a format argument to the description string resource.
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = YooTheme.dimens.spaceXL)
            .padding(horizontal = YooTheme.dimens.spaceM)
            .testTag("EmailConfirmTestTags.descriptionText"),
        text = stringResource(id = R.string.two_fa_email_confirm_description, email),
        color = YooTheme.colors.type.secondary,
        style = YooTheme.typography.body
    )
}

@Composable
private fun InputView(
    currentCode: String,
    error: String?,
    isEnabled: Boolean,
    onTextChange: (String) -> Unit
) {
    // Because remember has no key, the field takes currentCode only on its first composition. If
    // the state later changes confirmCode, for example back to "", the field keeps showing what
    // the user typed. Each edit updates this local copy first and then forwards the input.
    var code by remember { mutableStateOf(currentCode) }

    TextInputView(
        modifier = Modifier
            .padding(top = YooTheme.dimens.spaceXL)
            .padding(horizontal = YooTheme.dimens.spaceM)
            .testTag("EmailConfirmTestTags.emailCodeInput"),
        value = code,
        label = stringResource(id = R.string.two_fa_email_confirm_input_label),
        error = error,
        showFocusedValue = true,
        onValueChange = { input ->
            code = input
            onTextChange(input)
        },
        enabled = isEnabled
    )
}

@Composable
private fun ConfirmButton(
    isEnabled: Boolean,
    isProgress: Boolean,
    onClick: () -> Unit
) {
    // isProgress and enabled are separate inputs: the caller passes the progress flag for one and
    // isConfirmEnabled for the other.
    PrimaryButtonView(
        text = stringResource(id = R.string.two_fa_email_confirm_confirm_text),
        modifier = Modifier
            .fillMaxWidth()
            .padding(all = YooTheme.dimens.spaceM)
            .testTag("EmailConfirmTestTags.nextButton"),
        isProgress = isProgress,
        enabled = isEnabled,
        onClick = onClick
    )
}

@Composable
private fun ContentState(
    state: EmailConfirmUiState.Content,
    onCodeChanged: (String) -> Unit,
    onCodeResend: () -> Unit,
    onConfirm: () -> Unit
) {
    // SpaceBetween puts the form group first and the confirm button last, with any spare height
    // between them. verticalScroll keeps every part reachable when the content is taller than the
    // screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleText()

            DescriptionText(email = state.email)

            // state.failure is passed straight through as the field's error text.
            InputView(
                currentCode = state.confirmCode,
                error = state.failure,
                isEnabled = !state.isEnabledProgressIndicator,
                onTextChange = onCodeChanged
            )

            // The button receives both an action text and a timer text plus nextAvailableFrom;
            // which one it shows at a given moment is decided inside ResendTimerButton. It is
            // disabled during progress.
            ResendTimerButton(
                modifier = Modifier.padding(horizontal = YooTheme.dimens.spaceXS),
                actionTextResId = R.string.two_fa_email_confirm_retry_action_text,
                timerTextResId = R.string.two_fa_email_confirm_retry_timer_text,
                availableTo = state.nextAvailableFrom,
                enabled = !state.isEnabledProgressIndicator,
                onAction = onCodeResend
            )
        }

        // Whether the button is enabled comes from isConfirmEnabled rather than from the progress
        // flag; progress only sets the button's progress look.
        ConfirmButton(
            isEnabled = state.isConfirmEnabled,
            isProgress = state.isEnabledProgressIndicator,
            onClick = { onConfirm() }
        )
    }
}
