/*
 * Resolves a cached object by key, verifies its class and posts a UI task that passes it the
 * string value captured at construction. A missing key or a type mismatch is reported with the tag
 * and key, and then no task is posted.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.StringTarget
import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely
import kotlinx.coroutines.CoroutineScope

internal class CacheDispatchStringCoroutine(
    private val owner: CacheController,
    private val key: String,
    private val tag: String,
    private val clazz: Class<*>,
    private val value: String,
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
        UiUtils.onUiThread(StringUiTask(target, scope, value))
    }

    internal class StringUiTask(
        private val target: Any,
        private val scope: CoroutineScope,
        private val value: String,
    ) : UiTask {
        /**
         * The value passed here is the same one given to the dispatcher, since it is held in a val
         * from lookup through UI execution.
         */
        override fun onRun() {
            (target as StringTarget).a(value)
        }
    }
}
