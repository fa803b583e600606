package ru.evtatia.sdk.auth.api.account.model

import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthCodeParameters
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

/** The step of binding a social account that needs the provider's OAuth code. */
data class ConnectSocialAccountEnterOAuthCode(
    val oauthService: OauthServiceProvider,
    val oauthCodeParameters: OauthCodeParameters?,
)
