/*
 * Resolves a cached object by key, checks its class and posts a UI task that hands it a click-area
 * factory. Unlike the animation variant, there is no fallback: a missing key or a wrong type is
 * only reported to the owner, and the method returns.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.iab.utils.ClickAreaFactory
import io.bidmachine.rendering.internal.ClickAreaHandler
import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely
import kotlinx.coroutines.CoroutineScope

internal class CacheDispatchClickAreaCoroutine(
    private val owner: CacheController,
    private val key: String,
    private val tag: String,
    private val clazz: Class<*>,
    private val factory: ClickAreaFactory,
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
        UiUtils.onUiThread(ClickAreaUiTask(target, scope, factory))
    }

    internal class ClickAreaUiTask(
        private val target: Any,
        private val scope: CoroutineScope,
        private val factory: ClickAreaFactory,
    ) : UiTask {
        /**
         * The cast assumes clazz names a ClickAreaHandler type; any other class passes the check
         * in run but throws here on the UI thread.
         */
        override fun onRun() {
            (target as ClickAreaHandler).a(factory)
        }
    }
}
