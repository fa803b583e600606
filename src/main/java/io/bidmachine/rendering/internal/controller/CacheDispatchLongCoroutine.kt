/*
 * Resolves a cached object by key, verifies its class and posts a UI task that passes it a
 * millisecond value. Lookup failures are reported through the owner with the tag and key, and then
 * no task is posted.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.DurationTarget
import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely
import kotlinx.coroutines.CoroutineScope

internal class CacheDispatchLongCoroutine(
    private val owner: CacheController,
    private val key: String,
    private val tag: String,
    private val clazz: Class<*>,
    private val timeMs: Long,
) {
    fun run(scope: CoroutineScope) {
        val obj = owner.find(key)
        if (obj == null) {
            owner.reportMissing(tag, key)
            return
        }
        val target = clazz.castSafely<Any>(obj)
        if (target == null) {
            owner.reportMismatch(tag, key, clazz.simpleName)
            return
        }
        UiUtils.onUiThread(LongUiTask(target, scope, timeMs))
    }

    internal class LongUiTask(
        private val target: Any,
        private val scope: CoroutineScope,
        private val timeMs: Long,
    ) : UiTask {
        /**
         * Requires that clazz be a DurationTarget type, since run only checks the object against
         * clazz before this cast.
         */
        override fun onRun() {
            (target as DurationTarget).a(timeMs)
        }
    }
}
