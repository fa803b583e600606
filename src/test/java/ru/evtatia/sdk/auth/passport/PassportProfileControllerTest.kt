/*
 * Drives PassportProfileController under Robolectric with a real RuntimeViewModel whose logic only
 * records actions, then checks what the composed screen does with effects, state and clicks. Each
 * test calls show first. show builds a fresh activity and view model and composes the controller
 * with a config listing SBER, VK and ESIA. It also passes a delegate that collects effects into
 * delegated and a back callback that counts into backs. effect pushes an effect through the view
 * model, and settle pumps both the main looper and the paused compose clock, so each step's UI is
 * in place before the next assertion. Tests end by comparing the recorded actions, delegated
 * effects and back count with exact lists.
 */
package ru.evtatia.sdk.auth.passport

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.model.ConnectSocialAccountEnterOAuthCode
import ru.evtatia.sdk.auth.api.account.socialAccount.model.EsiaOauthCodeParameters
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider.ESIA
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider.SBER
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider.VK
import ru.evtatia.sdk.auth.api.account.socialAccount.model.SberOauthCodeParameters
import ru.evtatia.sdk.auth.api.account.socialAccount.model.VkOauthCodeParameters
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.passport.PassportProfile.Action
import ru.evtatia.sdk.auth.passport.PassportProfile.Effect
import ru.evtatia.sdk.auth.passport.presentation.PassportProfileController
import ru.evtatia.sdk.auth.socialAccounts.esia.EsiaActivity
import ru.evtatia.sdk.auth.socialAccounts.sberId.SberIdActivity
import ru.evtatia.sdk.auth.socialAccounts.vkId.VkIdActivity
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.two_fa.tap

@RunWith(RobolectricTestRunner::class)
class PassportProfileControllerTest {
    /**
     * An empty rule launches no activity of its own. It finds the content that show sets on the
     * Robolectric activity, and its mainClock is the clock that settle moves.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Every action the view model's logic receives, in order. Tests compare the whole list, so an
     * extra or missing action fails them.
     */
    private val actions = mutableListOf<Action>()
    /**
     * Effects the controller hands to its delegate callback. After dialogs, OpenChangeName and
     * Finish, only OpenChangeName is expected here.
     */
    private val delegated = mutableListOf<Effect>()
    /**
     * Counts calls of the back callback; Finish is expected to raise it to one.
     */
    private var backs = 0
    /**
     * Null until the first show, so there is nothing to tear down then. A later show in the same
     * test destroys the previous activity through it.
     */
    private var screen: ActivityController<ComponentActivity>? = null
    private lateinit var activity: ComponentActivity
    private lateinit var viewModel: RuntimeViewModel<PassportProfile.State, Action, Effect>

    /** The caller's part: a view model whose logic records each action, and throws on CancelBinding when asked. */
    private fun show(processType: Config.ProcessType = Config.ProcessType.EMAIL, throwing: Boolean = false) {
        // Time moves only when settle or a test advances the clock, so notice and dialog timing is
        // under the test's control.
        rule.mainClock.autoAdvance = false
        // A second show in one test (retryInitsTheProcessOfTheConfig) tears the earlier activity
        // down, so its content is gone before the new one is composed.
        screen?.pause()?.stop()?.destroy()
        screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity = screen!!.get()
        // The lambda is the view model's logic. It appends the action before it can throw, so a
        // failing action still shows up in actions.
        viewModel = RuntimeViewModel(MainScope()) { action ->
            actions += action
            if (throwing) error("logic failed")
        }
        // The process type decides which init action Retry sends, and that action carries the
        // token. retryInitsTheProcessOfTheConfig checks both.
        val config = Config(processType, "token", listOf(SBER, VK, ESIA))
        activity.setContent {
            // The last two lambdas are the delegate and back callbacks, which the tests read
            // through delegated and backs.
            PassportProfileController(viewModel, config, RemoteConfig(), ResultData("ann"), ResourceMapper(activity), { delegated += it }, { backs++ })
        }
        settle()
    }

    /**
     * Drains the looper, moves the compose clock by ms, then drains again, so work scheduled by
     * the clock step and the recomposition it causes are done on return.
     */
    private fun settle(ms: Long = 100) {
        shadowOf(Looper.getMainLooper()).idle()
        rule.mainClock.advanceTimeBy(ms)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun effect(effect: Effect) {
        // sendEffect suspends, so runBlocking waits until the effect is handed over. The 1000 ms
        // settle then lets dialogs and notices appear.
        runBlocking { viewModel.sendEffect(effect) }
        settle(1000)
    }

    private fun content() {
        // A loaded state with VK already bound. The VK row is therefore expected to start
        // unbinding and the SBER row to open the link dialog.
        viewModel.setState(PassportProfile.State(email = "ann@example.com", boundAccounts = setOf(VK)))
        settle()
    }

    /** Shows a notice, checks it, and lets it go so the next can show. */
    private fun assertNotice(text: String) {
        rule.onNodeWithText(text).assertExists()
        // Ten seconds of clock are expected to be enough for the notice to leave, since callers
        // assert the next notice right after.
        settle(10_000)
    }

    @Test
    fun noticesFailuresAndExceptions() {
        // With throwing set, every action makes the logic raise an error after recording it.
        show(throwing = true)
        effect(Effect.ShowSuccessMessage("Saved"))
        assertNotice("Saved")
        effect(Effect.ShowFailure(Failure("Server down")))
        assertNotice("Server down")
        // Sent straight to the view model rather than through the UI. The thrown error is expected
        // to surface as the generic error notice.
        viewModel.handleAction(Action.CancelBinding)
        settle(1000)
        assertNotice("Something went wrong. Please try again.")
        // A FeatureFailure wrapping ErrorContactTechnicalSupport is expected to show a support
        // message plus contact text, not a failure text of its own.
        effect(Effect.ShowFailure(FeatureFailure(ErrorContactTechnicalSupport())))
        rule.onNodeWithText("Please write to technical support.").assertExists()
        rule.onNodeWithText("support@example.com").assertExists()
    }

    @Test
    fun effectsOpenTheirSheetsAndFinishOrGoToTheCaller() {
        show()
        effect(Effect.ShowBindSuccessDialog(VK))
        rule.onNodeWithText("VK ID is linked").assertExists()
        effect(Effect.ShowChangePhoneSuccessDialog("+7 900 000-00-00"))
        rule.onNodeWithText("Your phone number is now +7 900 000-00-00").assertExists()
        effect(Effect.ShowChangeEmailSuccessDialog("new@example.com", userHadEmail = false, marketingAccepted = false))
        rule.onNodeWithText("The email is added").assertExists()
        effect(Effect.OpenChangeName)
        effect(Effect.Finish)
        // The dialog effects stay in the controller; only OpenChangeName reaches the delegate, and
        // Finish calls back once.
        assertEquals(listOf<Effect>(Effect.OpenChangeName), delegated)
        assertEquals(1, backs)
    }

    @Test
    fun clicksSendTheirActions() {
        show()
        content()
        // Every tap must yield exactly one action, in this order.
        rule.onNodeWithText("ann@example.com").tap()
        rule.onNodeWithText("Phone").tap()
        rule.onNodeWithText("Name").tap()
        rule.onNodeWithText("Password").tap()
        // VK is bound by content(), so its row sends StartUnbindSocialAccount. SBER is not bound,
        // so its row sends OpenSocialAccountDialog.
        rule.onNodeWithText("VK ID").tap()
        rule.onNodeWithText("Sber ID").tap()
        settle()
        assertEquals(
            listOf(Action.ChangeEmail, Action.ChangePhone, Action.ChangeName, Action.ChangePassword,
                Action.StartUnbindSocialAccount(VK), Action.OpenSocialAccountDialog(SBER)),
            actions,
        )
    }

    @Test
    fun confirmDialogsSendTheirConfirmActionsAndClose() {
        show()
        content()
        effect(Effect.ShowSocialAccountDialog(SBER))
        rule.onNodeWithText("Yes").tap()
        settle()
        // Yes must be gone before the next dialog opens, or onNodeWithText would match two Yes
        // buttons.
        rule.onNodeWithText("Yes").assertDoesNotExist()
        effect(Effect.ShowUnbindSocialAccountDialog(VK))
        rule.onNodeWithText("Unlink VK ID?").assertExists()
        rule.onNodeWithText("Yes").tap()
        settle()
        effect(Effect.ShowChangeEmailConfirmDialog)
        rule.onNodeWithText("Yes").tap()
        settle()
        effect(Effect.ShowChangePasswordConfirmDialog)
        // No on the password dialog closes it and sends nothing, which is why the final list holds
        // three actions, not four.
        rule.onNodeWithText("No").tap()
        settle()
        rule.onNodeWithText("Change the password?").assertDoesNotExist()
        assertEquals(listOf(Action.StartBindingSocialAccount(SBER), Action.UnbindSocialAccount(VK), Action.ConfirmChangeEmail), actions)
    }

    @Test
    fun retryInitsTheProcessOfTheConfig() {
        show()
        viewModel.setState(PassportProfile.State(failure = Failure("Offline")))
        settle()
        rule.onNodeWithText("Retry").tap()
        // Rebuilds the screen with the PHONE process type. actions keeps the first Retry's action,
        // so the list spans both screens.
        show(Config.ProcessType.PHONE)
        viewModel.setState(PassportProfile.State(failure = Failure("Offline")))
        settle()
        rule.onNodeWithText("Retry").tap()
        settle()
        // EMAIL maps to InitEmailProcess and PHONE to Init, each carrying the config token.
        assertEquals(listOf(Action.InitEmailProcess("token"), Action.Init("token")), actions)
    }

    @Test
    fun socialAccountServicesLaunchTheirSignInOrShowTheError() {
        show()
        val sber = ConnectSocialAccountEnterOAuthCode(SBER, SberOauthCodeParameters("client", "openid", "s", "n"))
        effect(Effect.OpenSocialAccountService(sber))
        // With no return URL in the application metadata, the SBER service cannot start and only
        // the generic error notice shows.
        assertNotice("Something went wrong. Please try again.")

        // The metadata key the controller is expected to read the SBER return URL from.
        activity.applicationInfo.metaData = Bundle().apply { putString("ru.evtatia.sdk.auth.SberIdReturnUrl", "wonderwood://sber") }
        effect(Effect.OpenSocialAccountService(sber))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SberIdActivity::class.java.name, started.intent.component!!.className)
        // The URL from metadata is passed on as the redirectUri extra.
        assertEquals("wonderwood://sber", started.intent.getStringExtra("redirectUri"))
        // A cancelled result from the sign-in activity is expected to become a single
        // CancelBinding action.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        settle()
        assertEquals(listOf<Action>(Action.CancelBinding), actions)

        // VK and ESIA start their own sign-in activities without any metadata.
        effect(Effect.OpenSocialAccountService(ConnectSocialAccountEnterOAuthCode(VK, VkOauthCodeParameters("client"))))
        assertEquals(VkIdActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        effect(Effect.OpenSocialAccountService(ConnectSocialAccountEnterOAuthCode(ESIA, EsiaOauthCodeParameters("https://esia.example/auth"))))
        assertEquals(EsiaActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        // Null OAuth parameters are expected to show the generic error instead of starting an
        // activity.
        effect(Effect.OpenSocialAccountService(ConnectSocialAccountEnterOAuthCode(VK, null)))
        assertNotice("Something went wrong. Please try again.")
    }
}
