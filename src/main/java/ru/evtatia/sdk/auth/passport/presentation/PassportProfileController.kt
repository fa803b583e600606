/*
 * Connects the passport profile view model to its screen. The view model's states are mapped into
 * UI state for PassportProfileScreen, and the screen's clicks go back to the view model as
 * actions. Each effect becomes one of these: a notice on a shared channel, a bottom sheet, a
 * confirm dialog, a close callback, or the launch of one of three external OAuth activities. Which
 * sheet or dialog is open lives in local Compose state, where a non-null value or a true flag
 * means shown and closing resets it. Activity results come back through the three launchers and
 * are turned into binding actions, or into CancelBinding.
 */
package ru.evtatia.sdk.auth.passport.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.model.ConnectSocialAccountEnterOAuthCode
import ru.evtatia.sdk.auth.api.account.socialAccount.model.EsiaOauthCodeParameters
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.account.socialAccount.model.SberOauthCodeParameters
import ru.evtatia.sdk.auth.api.account.socialAccount.model.VkOauthCodeParameters
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.passport.PassportProfile
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.ChangeEmailConfirmDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.ChangePasswordConfirmDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.ChangePhoneConfirmDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.OpenSocialAccountDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.UnbindSocialAccountDialog
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ChangeEmailSuccessBottomSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ChangeEmailSuccessBottomSheetData
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ChangePhoneSuccessBottomSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ChangePhoneSuccessBottomSheetData
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.EmailTechnicalSupportBottomSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.EmailTechnicalSupportBottomSheetData
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.SocialAccountBindingBottomSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.SocialAccountBindingBottomSheetData
import ru.evtatia.sdk.auth.socialAccounts.esia.EsiaActivity
import ru.evtatia.sdk.auth.socialAccounts.sberId.SberIdActivity
import ru.evtatia.sdk.auth.socialAccounts.vkId.VkIdActivity
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.getSberIdReturnUrl
import ru.evtatia.sdk.auth.utils.noticeError
import ru.evtatia.sdk.guiCompose.theme.bottomSheets.dismiss
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeAsUiState

/**
 * onBack runs both on the Finish effect and when the screen's close button is clicked. showEffect
 * receives every effect that the when block below does not match.
 */
@Composable
internal fun PassportProfileController(
    viewModel: RuntimeViewModel<PassportProfile.State, PassportProfile.Action, PassportProfile.Effect>,
    config: Config,
    remoteConfig: RemoteConfig,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    showEffect: (PassportProfile.Effect) -> Unit,
    onBack: () -> Unit,
) {
    // Read during composition and captured by the effect handlers and launcher callbacks, which
    // use it for string lookups and for building activity intents.
    val context = LocalContext.current
    // Remembered so the screen, the support sheet and the effect handlers all share one channel
    // across recompositions. Channel() with no capacity is a rendezvous channel, so each send
    // suspends until a receiver takes the notice.
    val channel = remember { Channel<Notice>() }
    // Decides which init action the retry click sends.
    val isEmailProcess = config.processType == Config.ProcessType.EMAIL

    // The launchers are registered during composition because rememberLauncherForActivityResult
    // requires it. An effect can only launch them after that, through openSocialAccountService.
    val sberIdBindLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            // Both a success code and a data URI are required. A RESULT_OK that carries no URI is
            // treated the same as a cancel, so the view model always gets exactly one of the two
            // actions.
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                viewModel.handleAction(
                    PassportProfile.Action.HandleBindSberIdResponse(
                        response = uri,
                        expectedReturnUrl = context.getSberIdReturnUrl()
                    )
                )
            } else {
                viewModel.handleAction(PassportProfile.Action.CancelBinding)
            }
        }

    // Only the result code is checked here. Either extra may be missing, and then null is passed
    // to the view model as accessToken or oAuthProviderCode.
    val vkIdBindLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.handleAction(
                    PassportProfile.Action.HandleBindVkIdResponse(
                        accessToken = result.data?.getStringExtra("ru.evtatia.sdk.auth.VkIdSilentToken"),
                        oAuthProviderCode = result.data?.getStringExtra("ru.evtatia.sdk.auth.VkIdUuid"),
                        authState = context.getString(R.string.vk_external_oauth_redirect_url)
                    )
                )
            } else {
                viewModel.handleAction(PassportProfile.Action.CancelBinding)
            }
        }

    // Works like the SberId launcher, except that no return URL is passed with the URI.
    val esiaBindLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                viewModel.handleAction(PassportProfile.Action.HandleBindEsiaResponse(uri))
            } else {
                viewModel.handleAction(PassportProfile.Action.CancelBinding)
            }
        }

    // Each nullable value holds the content of one bottom sheet, and the sheet is composed only
    // while the value is non-null. These use remember, so an open sheet is lost on a configuration
    // change.
    var socialAccountBindingData by remember { mutableStateOf<SocialAccountBindingBottomSheetData?>(null) }
    var changeEmailSuccessData by remember { mutableStateOf<ChangeEmailSuccessBottomSheetData?>(null) }
    var changePhoneSuccessData by remember { mutableStateOf<ChangePhoneSuccessBottomSheetData?>(null) }
    var emailTechnicalSupportData by remember {
        mutableStateOf<EmailTechnicalSupportBottomSheetData?>(null)
    }
    // The confirm-dialog flags use rememberSaveable, unlike the sheet data above, so an open
    // confirm dialog survives a configuration change.
    var isShowChangeEmailConfirmDialog by rememberSaveable { mutableStateOf(false) }
    var isShowChangePasswordConfirmDialog by rememberSaveable { mutableStateOf(false) }
    var isShowChangePhoneConfirmDialog by rememberSaveable { mutableStateOf(false) }
    // The provider whose unbind dialog is open. Null hides the dialog, and the value is also the
    // argument of the unbind action.
    var unbindAccountProvider by remember { mutableStateOf<OauthServiceProvider?>(null) }
    var openAccountProvider by remember { mutableStateOf<OauthServiceProvider?>(null) }

    // Each sheet has its own state, so closing one sheet never affects another sheet that is open
    // at the same time.
    val socialAccountBindingBottomSheetState = rememberModalBottomSheetState()
    val changeEmailSuccessBottomSheetState = rememberModalBottomSheetState()
    val changePhoneSuccessBottomSheetState = rememberModalBottomSheetState()
    val emailTechnicalSupportBottomSheetState = rememberModalBottomSheetState()
    // Passed to dismiss so that closing a sheet can run inside a coroutine tied to this
    // composition.
    val coroutineScope = rememberCoroutineScope()

    // Every branch either sends to the channel, sets local state, calls a callback, or launches an
    // activity. Setting state only takes effect on the next recomposition, where the matching
    // block below composes the sheet or dialog.
    viewModel.effects.observe { effect ->
        when (effect) {
            is PassportProfile.Effect.ShowSuccessMessage -> {
                // This suspends the effect handler until the screen receives the notice.
                channel.send(Notice.success(effect.message))
            }

            is PassportProfile.Effect.ShowBindSuccessDialog -> {
                // When config.remoteConfig has a non-null sberIdBoundSuccessText, that text
                // becomes the title whatever the provider. Otherwise the default title is
                // formatted with the provider's display name from resourceMapper.
                val title = config.remoteConfig?.sberIdBoundSuccessText
                    ?: context.getString(
                        R.string.auth_social_account_binding_success_dialog_title,
                        resourceMapper.mapServiceProviderToStringName(effect.provider)
                    )
                // The success and error effects both write the same variable, so whichever arrives
                // later replaces the content of the open sheet.
                socialAccountBindingData = SocialAccountBindingBottomSheetData(
                    title = title,
                    actionButton = context.getString(
                        R.string.auth_social_account_binding_success_dialog_action
                    )
                )
            }

            is PassportProfile.Effect.ShowBindErrorDialog -> {
                // The title is the mapped failure text, paired with the error action label.
                socialAccountBindingData = SocialAccountBindingBottomSheetData(
                    title = resourceMapper.map(effect.failure),
                    actionButton = context.getString(
                        R.string.auth_social_account_binding_error_dialog_action
                    )
                )
            }

            is PassportProfile.Effect.ShowChangeEmailSuccessDialog -> {
                changeEmailSuccessData = ChangeEmailSuccessBottomSheetData(
                    email = effect.email,
                    userHadEmail = effect.userHadEmail,
                    marketingAccepted = effect.marketingAccepted
                )
            }

            is PassportProfile.Effect.ShowChangePhoneSuccessDialog -> {
                changePhoneSuccessData = ChangePhoneSuccessBottomSheetData(
                    phone = effect.phone
                )
            }

            is PassportProfile.Effect.ShowFailure -> {
                // A support sheet opens only for a FeatureFailure whose error is
                // ErrorContactTechnicalSupport. Every other failure, including a FeatureFailure
                // with a different error, becomes an alert notice on the channel.
                if (effect.failure is FeatureFailure && effect.failure.error is ErrorContactTechnicalSupport) {
                    emailTechnicalSupportData = EmailTechnicalSupportBottomSheetData(
                        title = resourceMapper.map(effect.failure)
                    )
                } else {
                    channel.send(Notice.alert(resourceMapper.map(effect.failure)))
                }
            }

            is PassportProfile.Effect.ShowChangeEmailConfirmDialog -> {
                // Only the dialog's onDismiss clears this flag. Accepting just sends the confirm
                // action.
                isShowChangeEmailConfirmDialog = true
            }

            is PassportProfile.Effect.ShowChangePasswordConfirmDialog -> {
                isShowChangePasswordConfirmDialog = true
            }

            is PassportProfile.Effect.ShowChangePhoneConfirmDialog -> {
                isShowChangePhoneConfirmDialog = true
            }

            is PassportProfile.Effect.ShowUnbindSocialAccountDialog -> {
                // Setting a provider opens UnbindSocialAccountDialog for it below.
                unbindAccountProvider = effect.serviceProvider
            }

            is PassportProfile.Effect.ShowSocialAccountDialog -> {
                // Setting a provider opens OpenSocialAccountDialog for it below.
                openAccountProvider = effect.serviceProvider
            }

            is PassportProfile.Effect.Finish -> {
                onBack()
            }

            is PassportProfile.Effect.OpenSocialAccountService -> {
                // Chooses and launches the external activity for the provider in effect.process.
                // If that provider's parameters are missing, it posts a generic error notice
                // instead.
                openSocialAccountService(
                    context,
                    config,
                    remoteConfig,
                    sberIdBindLauncher,
                    channel,
                    vkIdBindLauncher,
                    esiaBindLauncher,
                    effect.process
                )
            }

            else -> {
                // Effects handled by the caller rather than here end up in this branch.
                showEffect(effect)
            }
        }
    }
    // Any exception raised by the view model is shown as the same generic alert, and its details
    // are not shown.
    viewModel.exceptions.observe {
        channel.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }

    // Progress is shown until the first state arrives. After that, each state is mapped with
    // resourceMapper and resultData.
    val state by viewModel.states.observeAsUiState(PassportProfileUiState.Progress) { it.mapToUiState(resourceMapper, resultData) }
    // For a retry, requireNotNull throws IllegalArgumentException if config.accessToken is null
    // when the click happens. An account click passes whether the account is bound, and
    // onAccountClick uses that to pick unbind or bind.
    PassportProfileScreen(
        state = state,
        channel = channel,
        availableSocialAccounts = config.availableSocialAccounts,
        onChangeEmailClick = { viewModel.handleAction(PassportProfile.Action.ChangeEmail) },
        onChangePhoneClick = { viewModel.handleAction(PassportProfile.Action.ChangePhone) },
        onManagePersonalInformationClick = { viewModel.handleAction(PassportProfile.Action.ChangeName) },
        onChangePasswordClick = { viewModel.handleAction(PassportProfile.Action.ChangePassword) },
        onCloseScreenClick = onBack,
        onAccountClick = { service, isBound -> viewModel.onAccountClick(isBound, service) },
        onRetryClick = { viewModel.retry(isEmailProcess, requireNotNull(config.accessToken)) }
    )

    // Closing goes through dismiss with this sheet's state. Its trailing block sets the data back
    // to null, and the sheet then leaves composition on the next recomposition.
    socialAccountBindingData?.let {
        SocialAccountBindingBottomSheet(
            socialAccountBindingBottomSheetData = it,
            sheetState = socialAccountBindingBottomSheetState,
            onCloseBottomSheet = {
                socialAccountBindingBottomSheetState.dismiss(coroutineScope) {
                    socialAccountBindingData = null
                }
            }
        )
    }

    // Shows the email change result. The content comes straight from the
    // ShowChangeEmailSuccessDialog effect.
    changeEmailSuccessData?.let {
        ChangeEmailSuccessBottomSheet(
            changeEmailSuccessBottomSheetData = it,
            sheetState = changeEmailSuccessBottomSheetState,
            onCloseBottomSheet = {
                changeEmailSuccessBottomSheetState.dismiss(coroutineScope) {
                    changeEmailSuccessData = null
                }
            }
        )
    }

    // Shows the new phone from ShowChangePhoneSuccessDialog, and closes the same way as the other
    // sheets.
    changePhoneSuccessData?.let {
        ChangePhoneSuccessBottomSheet(
            changePhoneSuccessBottomSheetData = it,
            sheetState = changePhoneSuccessBottomSheetState,
            onCloseBottomSheet = {
                changePhoneSuccessBottomSheetState.dismiss(coroutineScope) {
                    changePhoneSuccessData = null
                }
            }
        )
    }

    // This sheet also receives the shared channel, so it can post notices that the screen
    // displays.
    emailTechnicalSupportData?.let {
        EmailTechnicalSupportBottomSheet(
            emailTechnicalSupportData = it,
            state = emailTechnicalSupportBottomSheetState,
            channel = channel,
            onCloseBottomSheet = {
                emailTechnicalSupportBottomSheetState.dismiss(coroutineScope) {
                    emailTechnicalSupportData = null
                }
            }
        )
    }

    // Composed while the flag is true. The confirm action is sent on accept, and the flag is
    // cleared only on dismiss.
    if (isShowChangeEmailConfirmDialog) {
        ChangeEmailConfirmDialog(
            onAccept = { viewModel.handleAction(PassportProfile.Action.ConfirmChangeEmail) },
            onDismiss = { isShowChangeEmailConfirmDialog = false }
        )
    }

    // Same pattern as the email dialog, but it sends ConfirmChangePassword on accept.
    if (isShowChangePasswordConfirmDialog) {
        ChangePasswordConfirmDialog(
            onAccept = { viewModel.handleAction(PassportProfile.Action.ConfirmChangePassword) },
            onDismiss = { isShowChangePasswordConfirmDialog = false }
        )
    }

    // Same pattern, but it sends ConfirmChangePhone on accept.
    if (isShowChangePhoneConfirmDialog) {
        ChangePhoneConfirmDialog(
            onAccept = { viewModel.handleAction(PassportProfile.Action.ConfirmChangePhone) },
            onDismiss = { isShowChangePhoneConfirmDialog = false }
        )
    }

    // For SBER, a non-null remoteConfig.sberIdUnboundDialogText replaces the default title. Any
    // other provider, for example VK, always gets the default title formatted with its display
    // name. Accepting sends UnbindSocialAccount, and only onDismiss clears the provider.
    unbindAccountProvider?.let {
        UnbindSocialAccountDialog(
            title = if (it == OauthServiceProvider.SBER && remoteConfig.sberIdUnboundDialogText != null) {
                remoteConfig.sberIdUnboundDialogText
            } else {
                stringResource(
                    R.string.auth_unbind_social_account_dialog_title,
                    resourceMapper.mapServiceProviderToStringName(it)
                )
            },
            onAccept = {
                viewModel.handleAction(
                    PassportProfile.Action.UnbindSocialAccount(it)
                )
            },
            onDismiss = {
                unbindAccountProvider = null
            }
        )
    }

    // Accepting sends StartBindingSocialAccount for the provider, and only onDismiss clears the
    // provider.
    openAccountProvider?.let {
        OpenSocialAccountDialog(
            provider = it,
            onAccept = {
                viewModel.handleAction(PassportProfile.Action.StartBindingSocialAccount(it))
            },
            onDismiss = {
                openAccountProvider = null
            }
        )
    }
}

/**
 * Dispatches on process.oauthService. Each parameters cast uses as?, so parameters of the wrong
 * type become null, and the chosen opener then posts a generic error. Any provider other than
 * SBER, VK or ESIA does nothing.
 */
private suspend fun openSocialAccountService(
    context: Context,
    config: Config,
    remoteConfig: RemoteConfig,
    sberIdBindLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    channel: Channel<Notice>,
    vkIdBindLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    esiaBindLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    process: ConnectSocialAccountEnterOAuthCode
) {
    val oAuthParameters = process.oauthCodeParameters
    when (process.oauthService) {
        OauthServiceProvider.SBER -> openSbol(
            context,
            config,
            remoteConfig,
            sberIdBindLauncher,
            channel,
            oAuthParameters as? SberOauthCodeParameters
        )

        OauthServiceProvider.VK -> openVk(
            context,
            config,
            vkIdBindLauncher,
            channel,
            oAuthParameters as? VkOauthCodeParameters
        )

        OauthServiceProvider.ESIA -> openEsia(
            context,
            config,
            esiaBindLauncher,
            channel,
            oAuthParameters as? EsiaOauthCodeParameters
        )

        else -> {}
    }
}

/**
 * Launches only when parameters are present and the context returns a non-null return URL. The
 * result comes back through sberIdBindLauncher in the controller.
 */
private suspend fun openSbol(
    context: Context,
    config: Config,
    remoteConfig: RemoteConfig,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    channel: Channel<Notice>,
    parameters: SberOauthCodeParameters?
) {
    val redirectUri = context.getSberIdReturnUrl()
    if (parameters != null && redirectUri != null) {
        launcher.launch(
            SberIdActivity.createIntent(
                context,
                config,
                parameters,
                redirectUri,
                remoteConfig.openSberIdDialogText
            )
        )
    } else {
        showErrorMessage(channel, context)
    }
}

/**
 * The parameters are checked only for being non-null and are not passed into the intent. launch
 * returns Unit, so the elvis branch runs only when parameters is null.
 */
private suspend fun openVk(
    context: Context,
    config: Config,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    channel: Channel<Notice>,
    parameters: VkOauthCodeParameters?
) {
    parameters?.let {
        launcher.launch(VkIdActivity.createIntent(context, config))
    } ?: showErrorMessage(channel, context)
}

/**
 * Unlike openVk, the parameters are passed into the EsiaActivity intent.
 */
private suspend fun openEsia(
    context: Context,
    config: Config,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    channel: Channel<Notice>,
    parameters: EsiaOauthCodeParameters?
) {
    parameters?.let {
        launcher.launch(EsiaActivity.createIntent(context, config, it))
    } ?: showErrorMessage(channel, context)
}

/**
 * Every provider opener uses this to post the same generic error text through noticeError on the
 * shared channel.
 */
private suspend fun showErrorMessage(
    channel: Channel<Notice>,
    context: Context
) {
    channel.noticeError(context.getString(R.string.auth_default_error))
}

/**
 * An account that is already bound starts the unbind flow. An unbound one asks the view model to
 * open the bind dialog. For example, clicking an unbound VK account sends
 * OpenSocialAccountDialog(VK).
 */
private fun RuntimeViewModel<PassportProfile.State, PassportProfile.Action, PassportProfile.Effect>.onAccountClick(
    isBound: Boolean,
    provider: OauthServiceProvider
) {
    if (isBound) {
        handleAction(PassportProfile.Action.StartUnbindSocialAccount(provider))
    } else {
        handleAction(PassportProfile.Action.OpenSocialAccountDialog(provider))
    }
}

/**
 * Sends InitEmailProcess when the config's process type is EMAIL and Init otherwise, with the same
 * token in both cases.
 */
private fun RuntimeViewModel<PassportProfile.State, PassportProfile.Action, PassportProfile.Effect>.retry(
    isEmailProcess: Boolean,
    accessToken: String
) {
    if (isEmailProcess) {
        handleAction(PassportProfile.Action.InitEmailProcess(accessToken))
    } else {
        handleAction(PassportProfile.Action.Init(accessToken))
    }
}
