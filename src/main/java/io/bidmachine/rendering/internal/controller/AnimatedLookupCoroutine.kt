/*
 * Looks up a cached view by key on the controller and, if it is an AdformAnimator, runs its
 * animation on the UI thread with onEnd as the completion callback. Lookup failures are reported
 * through the controller and then routed to onMissing as a fallback.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.adform.AdformAnimator
import io.bidmachine.rendering.model.animation.AnimationParams
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely

private class AnimatedLookupCoroutine(
    private val controller: Controller,
    private val key: String,
    private val name: String,
    private val onMissing: () -> Unit,
    private val clazz: Class<AdformAnimator>,
    private val params: AnimationParams,
    private val onEnd: () -> Unit
) {
    fun lookup() {
        with(controller) {
            val cached = findCachedView(key)
            // onMissing covers three cases: no cached view, a view of the wrong type, and an
            // animation that throws, while onEnd is left for the animator to call.
            if (cached == null) {
                reportMissing(name, key)
                onMissing()
            } else {
                val view = clazz.castSafely(cached)
                if (view != null) {
                    UiUtils.onUiThread {
                        try {
                            view.animate(false, params, onEnd)
                        } catch (e: Throwable) {
                            // Run the fallback, ignoring its own failure, then rethrow the original error
                            try {
                                onMissing()
                            } catch (ignored: Throwable) {
                            }
                            throw e
                        }
                    }
                } else {
                    reportWrongType(name, key, clazz.simpleName)
                    onMissing()
                }
            }
        }
    }
}
