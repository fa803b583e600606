/*
 * Resolves a cached object by key, verifies its class and posts a UI task that makes a no-argument
 * call on it. A missing key or a type mismatch is reported to the owner and stops the dispatch.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.internal.ViewTarget
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely
import kotlinx.coroutines.CoroutineScope

internal class CacheDispatchNoArgCoroutine(
    private val owner: CacheController,
    private val key: String,
    private val tag: String,
    private val clazz: Class<*>,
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
        UiUtils.onUiThread(NoArgUiTask(target, scope))
    }

    internal class NoArgUiTask(
        private val target: Any,
        private val scope: CoroutineScope,
    ) : UiTask {
        /**
         * The cast relies on clazz being a ViewTarget type; any other class throws here rather
         * than in run.
         */
        override fun onRun() {
            (target as ViewTarget).l()
        }
    }
}
