/*
 * Renders the email and SMS confirmation screens offscreen and saves each as a PNG.
 * writeEachScreenInEachState builds a map of states per screen and calls write for each entry.
 * write creates a fresh activity, composes the screen, advances the paused clock half a second and
 * draws the decor view into a bitmap. It then destroys the activity, so each image comes from its
 * own window.
 */
package ru.evtatia.sdk.two_fa

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import kotlinx.coroutines.channels.Channel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.EmailConfirmScreen
import ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui.EmailConfirmUiState
import ru.evtatia.sdk.two_fa.smsConfirm.presentation.ui.SmsConfirmScreen
import ru.evtatia.sdk.two_fa.smsConfirm.presentation.ui.SmsConfirmUiState

/**
 * The library's example (README): composes each confirmation screen in each of its three states,
 * as a caller would, and writes each to target/two_fa/<screen>-<state>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensExample {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun write(name: String, content: @Composable () -> Unit) {
        // With the clock paused, the 500 ms step below is the only time that passes, so a spinner
        // cannot keep compose from going idle.
        rule.mainClock.autoAdvance = false
        // Drawn in software, so that Compose draws its layers into the bitmap below.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).create()
        activity.get().window.clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        activity.get().setContent(content = content)
        activity.start().resume().visible()
        rule.mainClock.advanceTimeBy(500)
        // The path is relative to the working directory. mkdirs creates the folder on first use
        // and does nothing after that.
        val png = File("target/two_fa/$name.png").apply { parentFile.mkdirs() }
        val window = activity.get().window.decorView
        // The bitmap takes the decor view's laid-out size, which follows Robolectric's default
        // screen.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${png.path}")
        activity.pause().stop().destroy()
    }

    @Test
    fun writeEachScreenInEachState() {
        // A resend time 45 s ahead, so the content states are drawn while the resend countdown is
        // still running.
        val later = System.currentTimeMillis() + 45_000
        val emailStates = mapOf(
            "init" to EmailConfirmUiState.Init,
            "content" to EmailConfirmUiState.Content("ann@example.com", "12", null, later, false, true),
            "error" to EmailConfirmUiState.InitialError("No connection", "Check the network and try again", "Retry") {},
        )
        // Each screen gets its own notice channel that nothing sends to, plus no-op callbacks.
        emailStates.forEach { (state, ui) -> write("email-$state") { EmailConfirmScreen(ui, Channel<Notice>(), {}, {}, {}, {}, {}) } }
        val smsStates = mapOf(
            "init" to SmsConfirmUiState.Init,
            "content" to SmsConfirmUiState.Content("+7 900 000-00-00", "123", 6, "Wrong code", later, false),
            "error" to SmsConfirmUiState.InitialError("Too many attempts", "Try again in an hour", "Back") {},
        )
        smsStates.forEach { (state, ui) -> write("sms-$state") { SmsConfirmScreen(ui, Channel<Notice>(), {}, {}, {}, {}) } }
    }
}
