/*
 * Pauses playback on the view cached under key, calling pause on the UI thread once the view
 * proves to be a PlaybackControl.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.PlaybackControl
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely

private class PauseCoroutine(
        private val controller: Controller,
        private val key: String,
        private val name: String,
        private val clazz: Class<PlaybackControl>
) {
    fun lookup() {
        with(controller) {
            val cached = findCachedView(key)
            // With no cached view, or one of another type, the failure is only reported and
            // playback is left as it is.
            if (cached == null) {
                reportMissing(name, key)
            } else {
                val view = clazz.castSafely(cached)
                if (view == null) {
                    reportWrongType(name, key, clazz.simpleName)
                } else {
                    UiUtils.onUiThread { view.pause() }
                }
            }
        }
    }
}
