package ru.evtatia.sdk.auth.api.account.socialAccount.model

enum class OauthServiceProvider { SBER, VK, ESIA }

/** What the server gives for starting an OAuth sign-in at a provider. */
sealed interface OauthCodeParameters

data class SberOauthCodeParameters(val clientId: String, val scope: String, val state: String, val nonce: String) : OauthCodeParameters

data class VkOauthCodeParameters(val clientId: String) : OauthCodeParameters

data class EsiaOauthCodeParameters(val url: String) : OauthCodeParameters
