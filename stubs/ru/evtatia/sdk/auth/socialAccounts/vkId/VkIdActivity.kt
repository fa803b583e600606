/*
 * Stand-in for the VK ID sign-in, which is not rebuilt: the activity carries what the passport
 * screen gives it in its intent, signs nobody in and answers cancelled (RESULT_CANCELED).
 */
package ru.evtatia.sdk.auth.socialAccounts.vkId

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.evtatia.sdk.auth.Config

class VkIdActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        fun createIntent(context: Context, config: Config) =
            Intent(context, VkIdActivity::class.java).putExtra("processType", config.processType.name)
    }
}
