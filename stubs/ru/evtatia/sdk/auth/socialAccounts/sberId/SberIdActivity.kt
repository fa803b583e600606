/*
 * Stand-in for the Sber ID sign-in, which is not rebuilt: the activity carries what the passport
 * screen gives it in its intent, signs nobody in and answers cancelled (RESULT_CANCELED).
 */
package ru.evtatia.sdk.auth.socialAccounts.sberId

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.account.socialAccount.model.SberOauthCodeParameters

class SberIdActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        fun createIntent(context: Context, config: Config, parameters: SberOauthCodeParameters, redirectUri: String, dialogText: String?) =
            Intent(context, SberIdActivity::class.java)
                .putExtra("clientId", parameters.clientId).putExtra("scope", parameters.scope)
                .putExtra("state", parameters.state).putExtra("nonce", parameters.nonce)
                .putExtra("redirectUri", redirectUri).putExtra("dialogText", dialogText)
                .putExtra("processType", config.processType.name)
    }
}
