/*
 * Fixes the data the passport profile exchanges, with no behavior of its own. State is what is
 * known about the profile, Action is every input the screen can send, and Effect is every output
 * it is given to show or perform. mapToUiState turns a State into what PassportProfileScreen
 * draws.
 */
package ru.evtatia.sdk.auth.passport

import android.net.Uri
import ru.evtatia.sdk.auth.api.account.model.ConnectSocialAccountEnterOAuthCode
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.model.Failure

/** The passport profile: its state, the actions the screen sends and the effects it is given. */
object PassportProfile {

    /** null fields are not known yet; failure is set when the profile could not be loaded. */
    data class State(
        val email: String? = null,
        val phone: String? = null,
        val name: String? = null,
        val hasPassword: Boolean = false,
        val boundAccounts: Set<OauthServiceProvider> = emptySet(),
        val isLoading: Boolean = false,
        val failure: Failure? = null,
    )

    /**
     * Parameterless actions are data objects, so every ChangeEmail or CancelBinding is the same
     * instance; those naming a provider carry one of SBER, VK or ESIA.
     */
    sealed interface Action {
        data class Init(val accessToken: String) : Action
        data class InitEmailProcess(val accessToken: String) : Action
        data object ChangeEmail : Action
        data object ChangePhone : Action
        data object ChangeName : Action
        data object ChangePassword : Action
        data object ConfirmChangeEmail : Action
        data object ConfirmChangePhone : Action
        data object ConfirmChangePassword : Action
        data class StartUnbindSocialAccount(val provider: OauthServiceProvider) : Action
        data class UnbindSocialAccount(val provider: OauthServiceProvider) : Action
        data class OpenSocialAccountDialog(val provider: OauthServiceProvider) : Action
        data class StartBindingSocialAccount(val provider: OauthServiceProvider) : Action
        /**
         * Each provider's return has its own shape: SberID and ESIA come back as a redirect Uri,
         * SberID together with the return URL expected, possibly null, while VK gives a nullable
         * access token and code plus the auth state.
         */
        data class HandleBindSberIdResponse(val response: Uri, val expectedReturnUrl: String?) : Action
        data class HandleBindVkIdResponse(val accessToken: String?, val oAuthProviderCode: String?, val authState: String) : Action
        data class HandleBindEsiaResponse(val response: Uri) : Action
        data object CancelBinding : Action
    }

    sealed interface Effect {
        data class ShowSuccessMessage(val message: String) : Effect
        data class ShowBindSuccessDialog(val provider: OauthServiceProvider) : Effect
        data class ShowBindErrorDialog(val failure: Failure) : Effect
        /**
         * Its fields match ChangeEmailSuccessBottomSheetData, whose sheet uses userHadEmail to
         * choose a changed or added title and marketingAccepted to add a marketing line.
         */
        data class ShowChangeEmailSuccessDialog(val email: String, val userHadEmail: Boolean, val marketingAccepted: Boolean) : Effect
        data class ShowChangePhoneSuccessDialog(val phone: String) : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data object ShowChangeEmailConfirmDialog : Effect
        data object ShowChangePhoneConfirmDialog : Effect
        data object ShowChangePasswordConfirmDialog : Effect
        data class ShowUnbindSocialAccountDialog(val serviceProvider: OauthServiceProvider) : Effect
        data class ShowSocialAccountDialog(val serviceProvider: OauthServiceProvider) : Effect
        /**
         * process carries the provider together with its OAuth parameters, which may be null.
         */
        data class OpenSocialAccountService(val process: ConnectSocialAccountEnterOAuthCode) : Effect
        data object Finish : Effect

        /** Steps that the caller runs, outside this screen. */
        data object OpenChangeEmail : Effect
        data object OpenChangePhone : Effect
        data object OpenChangeName : Effect
        data object OpenChangePassword : Effect
    }
}
