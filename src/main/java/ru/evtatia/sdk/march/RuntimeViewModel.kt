package ru.evtatia.sdk.march

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Runs a screen's logic, which its caller supplies: each action handed to handleAction runs it in
 * scope. The logic sets states and sends one-off effects; what it throws goes to exceptions.
 */
class RuntimeViewModel<State : Any, Action : Any, Effect : Any>(
    private val scope: CoroutineScope,
    private val logic: suspend RuntimeViewModel<State, Action, Effect>.(Action) -> Unit,
) {
    private val stateFlow = MutableStateFlow<State?>(null)
    private val effectChannel = Channel<Effect>(Channel.UNLIMITED)
    private val exceptionChannel = Channel<Throwable>(Channel.UNLIMITED)

    /** The states set so far, from the latest; nothing until the first is set. */
    val states: Flow<State> = stateFlow.filterNotNull()
    val effects: ReceiveChannel<Effect> = effectChannel
    val exceptions: ReceiveChannel<Throwable> = exceptionChannel

    fun handleAction(action: Action) {
        scope.launch {
            try {
                logic(action)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                exceptionChannel.send(e)
            }
        }
    }

    fun setState(state: State) {
        stateFlow.value = state
    }

    suspend fun sendEffect(effect: Effect) = effectChannel.send(effect)
}
