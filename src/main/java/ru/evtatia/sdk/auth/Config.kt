package ru.evtatia.sdk.auth

import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

/** How the caller runs the passport screens. */
data class Config(
    val processType: ProcessType,
    val accessToken: String?,
    val availableSocialAccounts: List<OauthServiceProvider>,
    val remoteConfig: RemoteConfig? = null,
) {
    enum class ProcessType { EMAIL, PHONE }
}

/** Texts the server may set; each replaces the localized one when present. */
data class RemoteConfig(
    val sberIdBoundSuccessText: String? = null,
    val sberIdUnboundDialogText: String? = null,
    val openSberIdDialogText: String? = null,
)

/** What the sign-in before this screen gave: the login it was made with. */
data class ResultData(val login: String)
