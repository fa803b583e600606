/*
 * Resolves a cached object by key, verifies its class and posts a UI task that passes it a start
 * time, an end time and a float ratio. If the key is absent or the object has the wrong type, the
 * owner gets a report and no task is posted.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.AnimationTarget
import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely
import kotlinx.coroutines.CoroutineScope

internal class CacheDispatchLongFloatCoroutine(
    private val owner: CacheController,
    private val key: String,
    private val tag: String,
    private val clazz: Class<*>,
    private val startMs: Long,
    private val endMs: Long,
    private val ratio: Float,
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
        UiUtils.onUiThread(LongFloatUiTask(target, scope, startMs, endMs, ratio))
    }

    internal class LongFloatUiTask(
        private val target: Any,
        private val scope: CoroutineScope,
        private val startMs: Long,
        private val endMs: Long,
        private val ratio: Float,
    ) : UiTask {
        /**
         * The three values are forwarded in constructor order, so startMs and endMs swapped at the
         * call site would not be caught here.
         */
        override fun onRun() {
            (target as AnimationTarget).a(startMs, endMs, ratio)
        }
    }
}
