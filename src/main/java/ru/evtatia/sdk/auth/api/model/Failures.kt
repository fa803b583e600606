package ru.evtatia.sdk.auth.api.model

/** Why a request failed; message is the server's text, when it gave one. */
open class Failure(val message: String? = null)

/** A failure that the server describes by an error of the feature. */
class FeatureFailure(val error: Any, message: String? = null) : Failure(message)

/** The server asks the user to write to technical support. */
class ErrorContactTechnicalSupport
