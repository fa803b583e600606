/*
 * Renders the profile from a ready-made PassportProfileUiState and keeps no state of its own
 * beyond the snackbar host; every row and button only calls the callback it was given. The top
 * bar's back calls onCloseScreenClick, and notices arriving on channel appear as snackbars. The
 * body is chosen by the state's type, and the social rows come from availableSocialAccounts rather
 * than from the state.
 */
package ru.evtatia.sdk.auth.passport.presentation

import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost
import ru.evtatia.sdk.guiCompose.views.notice.rememberNoticeService
import ru.evtatia.sdk.guiCompose.views.topbar.TopBarDefault
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.two_fa.utils.InitState
import ru.evtatia.sdk.two_fa.utils.InitialErrorState

/**
 * The profile: email, phone, name, password and the social accounts, each a row that calls its
 * callback; a spinner while loading and the failure with a retry when it could not load.
 */
@Composable
internal fun PassportProfileScreen(
    state: PassportProfileUiState,
    channel: Channel<Notice>,
    availableSocialAccounts: List<OauthServiceProvider>,
    onChangeEmailClick: () -> Unit,
    onChangePhoneClick: () -> Unit,
    onManagePersonalInformationClick: () -> Unit,
    onChangePasswordClick: () -> Unit,
    onCloseScreenClick: () -> Unit,
    onAccountClick: (OauthServiceProvider, Boolean) -> Unit,
    onRetryClick: () -> Unit,
) {
    // remember keeps one host across recompositions; a fresh one each time would lose the snackbar
    // on screen.
    val hostState = remember { SnackbarHostState() }
    val noticeService = rememberNoticeService(hostState)
    // Each Notice taken from channel is shown through noticeService, so code holding the same
    // channel can raise a snackbar here.
    channel.observe { it.show(noticeService) }

    // safeDrawingPadding keeps the scaffold clear of system bars and display cutouts.
    Scaffold(
        modifier = Modifier.safeDrawingPadding(),
        topBar = { TopBarDefault(title = stringResource(R.string.auth_passport_title), onBack = onCloseScreenClick) },
        snackbarHost = { NoticeHost(hostState, noticeService) },
        backgroundColor = YooTheme.colors.theme.tintBg,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // The when covers all three subtypes of the sealed interface, so adding a subtype
            // requires a branch here.
            when (state) {
                is PassportProfileUiState.Progress -> InitState()
                is PassportProfileUiState.Error -> InitialErrorState(
                    titleText = stringResource(R.string.auth_passport_load_error),
                    subtitleText = state.message,
                    actionText = stringResource(R.string.auth_retry),
                    onAction = onRetryClick,
                )
                is PassportProfileUiState.Content -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    // Shown for a null email, phone or name, and for a missing password.
                    val unset = stringResource(R.string.auth_not_set)
                    Text(state.login, Modifier.padding(YooTheme.dimens.spaceM), style = YooTheme.typography.title1)
                    ProfileRow(stringResource(R.string.auth_email), state.email ?: unset, onChangeEmailClick)
                    ProfileRow(stringResource(R.string.auth_phone), state.phone ?: unset, onChangePhoneClick)
                    ProfileRow(stringResource(R.string.auth_name), state.name ?: unset, onManagePersonalInformationClick)
                    ProfileRow(
                        stringResource(R.string.auth_password),
                        stringResource(if (state.hasPassword) R.string.auth_password_set else R.string.auth_not_set),
                        onChangePasswordClick,
                    )
                    // Rows follow the order of availableSocialAccounts; a bound provider absent
                    // from that list gets no row.
                    availableSocialAccounts.forEach { provider ->
                        val isBound = provider in state.boundAccounts
                        // getValue throws on a missing key, but mapToUiState builds providerNames
                        // over every OauthServiceProvider value, so each provider finds its name.
                        // onAccountClick also gets isBound so the caller can tell a bound account
                        // from an unbound one.
                        ProfileRow(
                            state.providerNames.getValue(provider),
                            stringResource(if (isBound) R.string.auth_account_bound else R.string.auth_account_not_bound),
                        ) { onAccountClick(provider, isBound) }
                    }
                }
            }
        }
    }
}

@Composable
private fun ProfileRow(title: String, value: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the touch target.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(YooTheme.dimens.spaceM)) {
        Text(title, color = YooTheme.colors.type.secondary, style = YooTheme.typography.body)
        Text(value, color = YooTheme.colors.type.primary, style = YooTheme.typography.body)
    }
}
