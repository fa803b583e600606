/*
 * Finds the view cached under key and, when it is a ControllerListener, delivers flag to its
 * onStateChanged on the UI thread.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ControllerListener
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely

private class CachedViewLookupCoroutine(
        private val controller: Controller,
        private val key: String,
        private val name: String,
        private val clazz: Class<ControllerListener>,
        private val flag: Boolean
) {
    fun lookup() {
        with(controller) {
            val cached = findCachedView(key)
            // A missing view and a view of another type are only reported through the controller,
            // so nothing else runs and no fallback is called.
            if (cached == null) {
                reportMissing(name, key)
            } else {
                val view = clazz.castSafely(cached)
                if (view == null) {
                    reportWrongType(name, key, clazz.simpleName)
                } else {
                    UiUtils.onUiThread { view.onStateChanged(flag) }
                }
            }
        }
    }
}
