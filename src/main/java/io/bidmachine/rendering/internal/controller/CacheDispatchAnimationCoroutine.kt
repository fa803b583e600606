/*
 * Looks up a cached object by key through the owning CacheController and checks it against the
 * expected class. If both checks pass, it posts a UI task that starts an animation with the given
 * parameters and completion callback. A missing key or a wrong type is reported with the tag and
 * key, and then the fallback runs instead.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.internal.adform.AdformAnimator
import io.bidmachine.rendering.model.animation.AnimationParams
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely
import kotlinx.coroutines.CoroutineScope

internal class CacheDispatchAnimationCoroutine(
    private val owner: CacheController,
    private val key: String,
    private val tag: String,
    private val fallback: () -> Unit,
    private val clazz: Class<*>,
    private val params: AnimationParams,
    private val onComplete: () -> Unit,
) {
    fun run(scope: CoroutineScope) {
        val obj = owner.find(key)
        if (obj == null) {
            owner.reportMissing(tag, key)
            fallback()
            return
        }
        val target = clazz.castSafely<Any>(obj)
        if (target == null) {
            owner.reportMismatch(tag, key, clazz.simpleName)
            fallback()
            return
        }
        // The lookup and type check run on the calling thread; only the animation call itself is
        // moved to the UI thread.
        UiUtils.onUiThread(AnimationUiTask(target, scope, fallback, params, onComplete))
    }

    internal class AnimationUiTask(
        private val target: Any,
        private val scope: CoroutineScope,
        private val fallback: () -> Unit,
        private val params: AnimationParams,
        private val onComplete: () -> Unit,
    ) : UiTask {

        override fun onRun() {
            try {
                (target as AdformAnimator).a(true, params, onComplete)
            } catch (e: Throwable) {
                // Run the fallback when the animation fails, then rethrow
                runCatching { fallback() }
                throw e
            }
        }
    }
}
