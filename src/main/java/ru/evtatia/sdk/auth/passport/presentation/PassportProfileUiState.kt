/*
 * Maps the domain PassportProfile.State to what PassportProfileScreen draws, adding the login from
 * ResultData and display names for the providers.
 */
package ru.evtatia.sdk.auth.passport.presentation

import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.passport.PassportProfile
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** What the profile screen shows. */
internal sealed interface PassportProfileUiState {
    data object Progress : PassportProfileUiState

    data class Content(
        val login: String,
        val email: String?,
        val phone: String?,
        val name: String?,
        val hasPassword: Boolean,
        val boundAccounts: Set<OauthServiceProvider>,
        val providerNames: Map<OauthServiceProvider, String>,
    ) : PassportProfileUiState

    data class Error(val message: String) : PassportProfileUiState
}

/**
 * resourceMapper turns the failure into the error text and each provider into its name.
 */
internal fun PassportProfile.State.mapToUiState(resourceMapper: ResourceMapper, resultData: ResultData): PassportProfileUiState =
    when {
        // The order of checks sets precedence: a failure shows the error even when isLoading is
        // also true, and only a state with neither gives Content.
        failure != null -> PassportProfileUiState.Error(resourceMapper.map(failure))
        isLoading -> PassportProfileUiState.Progress
        else -> PassportProfileUiState.Content(
            login = resultData.login,
            email = email,
            phone = phone,
            name = name,
            hasPassword = hasPassword,
            boundAccounts = boundAccounts,
            providerNames = OauthServiceProvider.values().associateWith(resourceMapper::mapServiceProviderToStringName),
        )
    }
