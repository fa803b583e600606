package ru.evtatia.sdk.marchcompose.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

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

/**
 * The flow's latest item mapped for the UI, starting from initial until the first item arrives.
 */
@Composable
fun <T, R> Flow<T>.observeAsUiState(initial: R, map: (T) -> R): State<R> =
    remember(this) { this.map { map(it) } }.collectAsState(initial)
