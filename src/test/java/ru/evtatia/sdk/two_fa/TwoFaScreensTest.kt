/*
 * Tests the email and SMS confirmation screens on their own. Each test composes one screen with a
 * fixed UI state, acts through semantics and then checks the callbacks recorded in calls. show
 * paints content on a new Robolectric activity. email and sms wire every callback to append a
 * labelled string to calls, so one list keeps the order across all callbacks. The states never
 * change after composing, so tests see only what the screen derives from the given state, the
 * clock and the input. The tap extension is also imported by the passport controller test.
 */
package ru.evtatia.sdk.two_fa

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.channels.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.EmailConfirmScreen
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.EmailConfirmUiState
import ru.evtatia.sdk.two_fa.smsConfirm.presentation.ui.SmsConfirmScreen
import ru.evtatia.sdk.two_fa.smsConfirm.presentation.ui.SmsConfirmUiState

/** Clicks through the semantics action: a touch would start a ripple that outlives the test. */
internal fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

@RunWith(RobolectricTestRunner::class)
class TwoFaScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    // Labels in call order, for example "code 1234" then "confirm". Tests compare the whole list.
    private val calls = mutableListOf<String>()
    // A rendezvous channel: trySend succeeds only while the screen is already waiting to receive.
    private val notices = Channel<Notice>()
    // Matches any node exposing progress-bar range info, which progress indicators report.
    private val progress = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    /** The clock only moves when a test moves it, so spinners and timers do not keep compose busy. */
    private fun show(content: @Composable () -> Unit) {
        rule.mainClock.autoAdvance = false
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)
        // 100 ms lets the first composition and layout finish before the test asserts anything.
        rule.mainClock.advanceTimeBy(100)
    }

    private fun email(state: EmailConfirmUiState) = show {
        EmailConfirmScreen(
            state, notices,
            onCodeChanged = { calls += "code $it" }, onCodeResend = { calls += "resend" }, onConfirm = { calls += "confirm" },
            onHelp = { calls += "help" }, onBack = { calls += "back" },
        )
    }

    private fun sms(state: SmsConfirmUiState) = show {
        SmsConfirmScreen(
            state, notices, onBack = { calls += "back" }, onReload = { calls += "reload" },
            onValueChange = { calls += "code $it" }, onHelpClick = { calls += "help" },
        )
    }

    // availableTo is when resend becomes available. The default 0L is in the past, so resend
    // starts enabled.
    private fun emailContent(progress: Boolean = false, availableTo: Long = 0L) =
        EmailConfirmUiState.Content("ann@example.com", "", null, availableTo, progress, isConfirmEnabled = true)

    // 6 is the code length, which caps what the SMS field keeps. The 0L resend time is in the
    // past.
    private fun smsContent(failure: String? = null, progress: Boolean = false) =
        SmsConfirmUiState.Content("+7 900 000-00-00", "", 6, failure, 0L, progress)

    // Picks the editable node under the email code input's tag rather than the tagged node itself,
    // so text input reaches the field.
    private val emailField = SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText) and
        hasAnyAncestor(hasTestTag("EmailConfirmTestTags.emailCodeInput"))

    @Test
    fun emailInitShowsProgress() {
        email(EmailConfirmUiState.Init)
        rule.onNode(progress).assertExists()
    }

    @Test
    fun emailContentShowsItsPartsAndCallsBack() {
        email(emailContent())
        rule.onNodeWithText("Confirm your email").assertIsDisplayed()
        rule.onNodeWithTag("EmailConfirmTestTags.descriptionText").assertIsDisplayed()
        rule.onNodeWithText("We emailed a code to ann@example.com").assertExists()
        rule.onNode(emailField).performTextInput("1234")
        // Lets the input's recomposition finish before Confirm is tapped.
        rule.mainClock.advanceTimeBy(100)
        rule.onNodeWithText("Confirm").tap()
        rule.onNodeWithText("Send the code again").tap()
        rule.onNodeWithText("Help").tap()
        rule.onNodeWithContentDescription("Back").tap()
        assertEquals(listOf("code 1234", "confirm", "resend", "help", "back"), calls)
    }

    @Test
    fun emailResendWaitsForItsTimer() {
        // Resend is 30 s away, so the button is expected to show the remaining seconds and stay
        // disabled.
        email(emailContent(availableTo = System.currentTimeMillis() + 30_000))
        rule.onNodeWithText("Send the code again in 30 s").assertIsNotEnabled()
        // Only the compose clock moves here, and the countdown is still expected to be over after
        // 31 s of it.
        rule.mainClock.advanceTimeBy(31_000)
        rule.onNodeWithText("Send the code again").assertIsEnabled().tap()
        assertEquals(listOf("resend"), calls)
    }

    @Test
    fun emailProgressDisablesFieldResendAndHelp() {
        // progress = true is expected to disable the field, resend and help while showing a
        // spinner.
        email(emailContent(progress = true))
        rule.onNode(emailField).assertIsNotEnabled()
        rule.onNodeWithText("Send the code again").assertIsNotEnabled()
        rule.onNodeWithText("Help").assertIsNotEnabled()
        rule.onNode(progress).assertExists()
    }

    @Test
    fun emailInitialErrorShowsItsTextsAndAction() {
        email(EmailConfirmUiState.InitialError("No connection", "Check the network", "Retry") { calls += "action" })
        rule.onNodeWithText("No connection").assertIsDisplayed()
        rule.onNodeWithText("Check the network").assertIsDisplayed()
        rule.onNodeWithText("Retry").tap()
        assertEquals(listOf("action"), calls)
    }

    @Test
    fun aNoticeOnTheChannelShows() {
        email(emailContent())
        // isSuccess also proves the screen was already collecting notices, since the channel has
        // no buffer.
        assertTrue(notices.trySend(Notice.alert("Wrong code")).isSuccess)
        // Gives the notice time to appear before it is looked up.
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Wrong code").assertIsDisplayed()
    }

    @Test
    fun smsInitShowsProgress() {
        sms(SmsConfirmUiState.Init)
        rule.onNode(progress).assertExists()
    }

    @Test
    fun smsInitialError() {
        sms(SmsConfirmUiState.InitialError("Too many attempts", "Try again later", "Back to sign-in") { calls += "action" })
        rule.onNodeWithText("Too many attempts").assertIsDisplayed()
        rule.onNodeWithText("Try again later").assertIsDisplayed()
        rule.onNodeWithText("Back to sign-in").tap()
        assertEquals(listOf("action"), calls)
    }

    @Test
    fun smsContentTakesACodeOfItsLengthAndCallsBack() {
        sms(smsContent())
        rule.onNodeWithText("Enter the code from the SMS").assertIsDisplayed()
        rule.onNodeWithText("We sent a code to +7 900 000-00-00").assertIsDisplayed()
        rule.onNodeWithTag("SmsConfirmTestTags.codeErrorText").assertDoesNotExist()
        // "12a34567" is expected to arrive as "code 123456": the letter is dropped and the digits
        // are cut to the length of 6.
        rule.onNodeWithTag("SmsConfirmTestTags.smsCodeInput").performTextInput("12a34567")
        rule.onNodeWithText("Send the SMS again").tap()
        rule.onNodeWithText("Help").tap()
        rule.onNodeWithContentDescription("Back").tap()
        // A single code callback with the filtered value, then reload, help and back in tap order.
        assertEquals(listOf("code 123456", "reload", "help", "back"), calls)
    }

    @Test
    fun smsFailureAndProgress() {
        sms(smsContent(failure = "Wrong code", progress = true))
        // The failure text shows through its tagged error node while progress also disables the
        // field, resend and help.
        rule.onNodeWithTag("SmsConfirmTestTags.codeErrorText").assertIsDisplayed()
        rule.onNode(progress).assertExists()
        rule.onNodeWithTag("SmsConfirmTestTags.smsCodeInput").assertIsNotEnabled()
        rule.onNodeWithText("Send the SMS again").assertIsNotEnabled()
        rule.onNodeWithText("Help").assertIsNotEnabled()
    }

    /** The shadow above the back button (the top bar's surface casts one while raised), or "none". */
    private fun topBarShadow(): String {
        // Starts at the Back button's layout node and walks up through its parents, reading each
        // node's modifiers as strings.
        var info: LayoutInfo? = rule.onNodeWithContentDescription("Back").fetchSemanticsNode().layoutInfo
        while (info != null) {
            // Takes the first ShadowGraphicsLayerElement and returns the text after "elevation="
            // up to the next comma, for example "4.0.dp".
            info.getModifierInfo().map { it.modifier.toString() }.firstOrNull { it.startsWith("ShadowGraphicsLayerElement") }
                ?.let { return Regex("elevation=([^,]*)").find(it)!!.groupValues[1] }
            info = info.parentInfo
        }
        // No ancestor of Back carries a shadow modifier.
        return "none"
    }

    @Test
    @Config(qualifiers = "w320dp-h160dp")
    fun smsTopBarIsRaisedOnceTheContentScrolls() {
        sms(smsContent())
        assertEquals("none", topBarShadow())
        // Swiping on the title scrolls the content, which is expected to raise the top bar to 4
        // dp.
        rule.onNodeWithTag("SmsConfirmTestTags.titleText").performTouchInput { swipeUp() }
        rule.mainClock.advanceTimeBy(100)
        assertEquals("4.0.dp", topBarShadow())
    }
}
