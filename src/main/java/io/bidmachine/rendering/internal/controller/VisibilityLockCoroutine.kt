/*
 * Finds the view cached under key and, if it is a VisibilityChanger, applies lockVisibility with
 * flag on the UI thread.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.rendering.utils.VisibilityChanger
import io.bidmachine.util.castSafely

private class VisibilityLockCoroutine(
        private val controller: Controller,
        private val key: String,
        private val name: String,
        private val clazz: Class<VisibilityChanger>,
        private val flag: Boolean
) {
    fun lookup() {
        with(controller) {
            val cached = findCachedView(key)
            // The lookup itself runs on the calling thread and only the lockVisibility call goes
            // through UiUtils.onUiThread, while a missing or mistyped view is just reported.
            if (cached == null) {
                reportMissing(name, key)
            } else {
                val view = clazz.castSafely(cached)
                if (view == null) {
                    reportWrongType(name, key, clazz.simpleName)
                } else {
                    UiUtils.onUiThread { view.lockVisibility(flag) }
                }
            }
        }
    }
}
