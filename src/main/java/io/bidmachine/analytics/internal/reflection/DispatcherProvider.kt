/*
 * Supplies Default, IO and Main coroutine dispatchers from factory lambdas, calling each factory
 * only on first access and reusing what it returns; the companion keeps one shared instance built
 * on the standard Dispatchers.
 */
package io.bidmachine.analytics.internal.reflection

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Provides lazily created coroutine dispatchers.
 * A shared instance is available via [getInstance].
 */
internal class DispatcherProvider(
    private val defaultProvider: () -> CoroutineDispatcher,
    private val ioProvider: () -> CoroutineDispatcher,
    private val mainProvider: () -> CoroutineDispatcher,
) {
    companion object {
        private val instance = DispatcherProvider(
            defaultProvider = { Dispatchers.Default },
            ioProvider = { Dispatchers.IO },
            mainProvider = { Dispatchers.Main }
        )

        fun getInstance(): DispatcherProvider = instance
    }

    private val defaultDispatcher by lazy { defaultProvider() }
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads still call ioProvider
     * only once.
     */
    val ioDispatcher by lazy { ioProvider() }
    val mainDispatcher by lazy { mainProvider() }
}
