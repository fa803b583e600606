/*
 * Turns auth failures and OAuth providers into the texts the user sees, using the SDK's string
 * resources through the Context given to ResourceMapper. It also reads the Sber ID return URL from
 * the app's manifest meta-data, and sends an error message to a notice channel as an alert.
 */
package ru.evtatia.sdk.auth.utils

import android.content.Context
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.guiCompose.views.notice.Notice

/** The texts shown for failures and providers. */
class ResourceMapper(private val context: Context) {

    /**
     * A FeatureFailure whose error is ErrorContactTechnicalSupport gets the fixed support text
     * even if it carries a message. Any other failure shows its own message, or the default error
     * text when that message is null.
     */
    fun map(failure: Failure): String = when {
        failure is FeatureFailure && failure.error is ErrorContactTechnicalSupport -> context.getString(R.string.auth_contact_support_error)
        else -> failure.message ?: context.getString(R.string.auth_default_error)
    }

    /**
     * The when lists each provider with no else branch, so it must cover every
     * OauthServiceProvider value to compile.
     */
    fun mapServiceProviderToStringName(provider: OauthServiceProvider): String = context.getString(
        when (provider) {
            OauthServiceProvider.SBER -> R.string.auth_provider_sber
            OauthServiceProvider.VK -> R.string.auth_provider_vk
            OauthServiceProvider.ESIA -> R.string.auth_provider_esia
        }
    )
}

/** The app's Sber ID return URL, from its manifest meta-data; null when the app has none. */
fun Context.getSberIdReturnUrl(): String? = applicationInfo.metaData?.getString("ru.evtatia.sdk.auth.SberIdReturnUrl")

/**
 * send suspends the caller until the channel accepts the alert.
 */
suspend fun Channel<Notice>.noticeError(message: String) = send(Notice.alert(message))
