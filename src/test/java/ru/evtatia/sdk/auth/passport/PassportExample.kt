/*
 * Draws the passport profile screen to PNG files in four states, using Robolectric's native
 * graphics and a Compose rule whose clock is moved by hand. A RuntimeViewModel built from a lambda
 * plays the caller's logic. It answers InitEmailProcess with a state and two change actions with
 * dialog effects. The test hosts PassportProfileController in a plain ComponentActivity and moves
 * it on with actions and taps. After each step, write draws every window into one bitmap.
 */
package ru.evtatia.sdk.auth.passport

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.content.pm.ActivityInfo
import android.view.WindowManagerGlobal
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import java.time.Duration
import kotlinx.coroutines.MainScope
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.passport.PassportProfile.Action
import ru.evtatia.sdk.auth.passport.PassportProfile.Effect
import ru.evtatia.sdk.auth.passport.presentation.PassportProfileController
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.two_fa.tap

/**
 * The library's example (README): the caller's view model logic, the controller composed with
 * it, and PNGs of the progress state, the content, a sheet and a dialog under target/passport/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PassportExample {
    /**
     * The rule launches nothing itself, because the test builds its own activity.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Draws every window, the activity's and any sheet or dialog over it, in software. */
    private fun write(name: String) {
        // Ten steps of 100 ms move the Compose clock and the main looper on by 1 s in total, so
        // animations settle before drawing.
        repeat(10) {
            rule.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val wm = WindowManagerGlobal.getInstance()
        val roots = wm.viewRootNames.map { wm.getRootView(it) }
        // The first root sets the bitmap's size, and any other root is centred within it.
        val bitmap = Bitmap.createBitmap(roots[0].width, roots[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots.forEach { view ->
            // A dialog's window is centred over the activity.
            canvas.save()
            canvas.translate((bitmap.width - view.width) / 2f, (bitmap.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        // The target/passport folder is created if it is missing.
        val png = File("target/passport/$name.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${png.path}")
    }

    @Test
    fun writeTheProfileInItsStates() {
        // With auto advance off, time moves only inside write, so each PNG shows a settled frame.
        rule.mainClock.autoAdvance = false
        // Not hardware accelerated, nor its sheets and dialogs, so that Compose draws them in software.
        val app = RuntimeEnvironment.getApplication()
        // buildActivity needs ActivityInfo for the class; this entry carries the app's package and
        // application info.
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name
            packageName = app.packageName
            applicationInfo = app.applicationInfo
        })
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val activity = screen.get()
        // MainScope runs on the main dispatcher, so idling the main looper lets the view model's
        // state and effects reach the UI.
        val viewModel = RuntimeViewModel<PassportProfile.State, Action, Effect>(MainScope()) { action ->
            when (action) {
                is Action.InitEmailProcess -> setState(
                    PassportProfile.State(email = "ann@example.com", phone = "+7 900 000-00-00", hasPassword = true, boundAccounts = setOf(OauthServiceProvider.VK))
                )
                // ChangePhone answers with the phone success dialog effect and ChangeEmail with
                // the email confirm dialog effect; any other action does nothing.
                Action.ChangePhone -> sendEffect(Effect.ShowChangePhoneSuccessDialog("+7 900 111-22-33"))
                Action.ChangeEmail -> sendEffect(Effect.ShowChangeEmailConfirmDialog)
                else -> Unit
            }
        }
        // The config lists every OAuth provider.
        val config = Config(Config.ProcessType.EMAIL, "token", OauthServiceProvider.values().toList())
        activity.setContent {
            PassportProfileController(viewModel, config, RemoteConfig(), ResultData("ann"), ResourceMapper(activity), {}, {})
        }
        // The activity was only created so far; start, resume and visible attach its window, so
        // write has a root to draw.
        screen.start().resume().visible()
        // No action has run yet, so the first image shows the initial state.
        write("progress")
        // The new state arrives through the main dispatcher, and idling draws it as content.
        viewModel.handleAction(Action.InitEmailProcess("token"))
        shadowOf(Looper.getMainLooper()).idle()
        write("content")
        // Tapping Phone opens the sheet that the next image shows.
        rule.onNodeWithText("Phone").tap()
        shadowOf(Looper.getMainLooper()).idle()
        write("sheet")
        // OK closes what is open, and tapping the email brings up the dialog drawn last.
        rule.onNodeWithText("OK").tap()
        rule.onNodeWithText("ann@example.com").tap()
        shadowOf(Looper.getMainLooper()).idle()
        write("dialog")
    }
}
