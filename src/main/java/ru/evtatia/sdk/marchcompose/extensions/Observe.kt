package ru.evtatia.sdk.marchcompose.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Runs action for each item received from the channel while the caller is in the composition.
 */
@Composable
fun <T> ReceiveChannel<T>.observe(action: suspend (T) -> Unit) {
    LaunchedEffect(this) {
        for (item in this@observe) action(item)
    }
}

@JvmName("observeChannel")
@Composable
fun <T> observe(channel: ReceiveChannel<T>, action: suspend (T) -> Unit) = channel.observe(action)
