/*
 * Maps a Ktor HTTP response to a normal return or a typed exception: 202 and 400 decode an
 * ErrorResponse body to fill their exception, 401 and 403 throw without reading the body, and any
 * other non-200 status throws with the response's string form.
 */
package ru.evtatia.sdk.signInApi

import io.ktor.client.call.receive
import io.ktor.client.statement.HttpResponse

import ru.evtatia.sdk.signInApi.error.ErrorResponse
import ru.evtatia.sdk.signInApi.error.InvalidTokenException
import ru.evtatia.sdk.signInApi.error.PermissionErrorException
import ru.evtatia.sdk.signInApi.error.ProcessingRequestError
import ru.evtatia.sdk.signInApi.error.ProcessingRequestException
import ru.evtatia.sdk.signInApi.error.RuleViolationError
import ru.evtatia.sdk.signInApi.error.RuleViolationException
import ru.evtatia.sdk.signInApi.error.TechnicalErrorException

/**
 * Checks http response status.
 */
internal suspend fun validateHttpResponse(response: HttpResponse) {
    when (response.status.value) {
        // Only status 200 returns normally; other 2xx codes such as 201 or 204 fall through to the
        // else branch and throw.
        200 -> {}

        202 -> {
            val errorResponse = response.call.receive<ErrorResponse<ProcessingRequestError>>()
            throw ProcessingRequestException(errorResponse.error.retryAfter)
        }
        400 -> {
            val errorResponse = response.call.receive<ErrorResponse<RuleViolationError>>()
            throw RuleViolationException(errorResponse.error.rule)
        }
        401 -> throw InvalidTokenException()
        403 -> throw PermissionErrorException()
        else -> throw TechnicalErrorException(response.toString())
    }
}
