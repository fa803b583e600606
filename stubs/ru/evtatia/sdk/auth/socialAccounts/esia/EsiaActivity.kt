/*
 * Stand-in for the state services (ESIA) sign-in, which is not rebuilt: the activity carries what the passport
 * screen gives it in its intent, signs nobody in and answers cancelled (RESULT_CANCELED).
 */
package ru.evtatia.sdk.auth.socialAccounts.esia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.account.socialAccount.model.EsiaOauthCodeParameters

class EsiaActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        fun createIntent(context: Context, config: Config, parameters: EsiaOauthCodeParameters) =
            Intent(context, EsiaActivity::class.java).putExtra("url", parameters.url).putExtra("processType", config.processType.name)
    }
}
