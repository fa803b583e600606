/*
 * Provides the shared pieces of the two-factor screens: a centred spinner while loading, a
 * blocking error with one action, a resend button with a seconds countdown, and a help item for
 * the top bar. Colours and spacing come from YooTheme. A disabled text control is drawn in the
 * secondary text colour.
 */
package ru.evtatia.sdk.two_fa.utils

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.delay
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.buttons.PrimaryButtonView
import ru.evtatia.sdk.two_fa.R

/** The state while a screen loads: a spinner. */
@Composable
internal fun InitState() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = YooTheme.colors.theme.tint)
    }
}

/** A failure that keeps the screen from loading: its title, its description and one action. */
@Composable
internal fun InitialErrorState(
    titleText: String,
    subtitleText: String,
    actionText: String,
    onAction: () -> Unit,
) {
    // Title, description and button are stacked and centred, with the medium and extra-large theme
    // spaces between them. The button is never disabled here.
    Column(Modifier.padding(YooTheme.dimens.spaceM), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(titleText, style = YooTheme.typography.title1, color = YooTheme.colors.type.primary, textAlign = TextAlign.Center)
        Text(
            subtitleText,
            modifier = Modifier.padding(top = YooTheme.dimens.spaceM),
            style = YooTheme.typography.body,
            color = YooTheme.colors.type.secondary,
            textAlign = TextAlign.Center,
        )
        PrimaryButtonView(text = actionText, modifier = Modifier.padding(top = YooTheme.dimens.spaceXL), onClick = onAction)
    }
}

/**
 * Resend, counting down the seconds until availableTo (epoch milliseconds); it can be clicked once
 * the count reaches zero and while enabled.
 */
@Composable
internal fun ResendTimerButton(
    modifier: Modifier = Modifier,
    @StringRes actionTextResId: Int,
    @StringRes timerTextResId: Int,
    availableTo: Long,
    onAction: () -> Unit,
    enabled: Boolean = true,
) {
    // The start value rounds up to whole seconds: with 1500 ms left, (1500 + 999) / 1000 gives 2.
    // A time already passed gives 0, never a negative number. Keying remember on availableTo
    // restarts the count whenever a new time arrives.
    var secondsLeft by remember(availableTo) {
        mutableLongStateOf(((availableTo - System.currentTimeMillis() + 999) / 1000).coerceAtLeast(0))
    }
    // The count drops by one each second after composition rather than re-reading the clock, and
    // the effect restarts with each new availableTo. When the count starts at zero the loop never
    // runs.
    LaunchedEffect(availableTo) {
        while (secondsLeft > 0) {
            delay(1000)
            secondsLeft--
        }
    }
    // Clicks need both enabled and a finished count, and the text colour follows the same test.
    TextButton(onClick = onAction, modifier = modifier, enabled = enabled && secondsLeft == 0L) {
        // While counting, timerTextResId is formatted with the seconds left, so its string needs
        // one number placeholder.
        Text(
            if (secondsLeft > 0) stringResource(timerTextResId, secondsLeft) else stringResource(actionTextResId),
            color = if (enabled && secondsLeft == 0L) YooTheme.colors.theme.tint else YooTheme.colors.type.secondary,
        )
    }
}

/** The help item of a top bar. */
@Composable
internal fun TopBarHelpItem(onClick: () -> Unit, isEnabled: Boolean) {
    TextButton(onClick = onClick, enabled = isEnabled) {
        Text(
            stringResource(R.string.two_fa_help),
            color = if (isEnabled) YooTheme.colors.theme.tint else YooTheme.colors.type.secondary,
        )
    }
}
