/*
 * Finds the view cached under key and, if it is an IntegerSetter, passes value to setValue on the
 * UI thread.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.IntegerSetter
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely

private class IntegerSetCoroutine(
        private val controller: Controller,
        private val key: String,
        private val name: String,
        private val clazz: Class<IntegerSetter>,
        private val value: Int?
) {
    /**
     * A null value is forwarded as it is, while a missing or wrongly typed view is only reported
     * through the controller and no value is set.
     */
    fun lookup() {
        with(controller) {
            val cached = findCachedView(key)
            if (cached == null) {
                reportMissing(name, key)
            } else {
                val view = clazz.castSafely(cached)
                if (view == null) {
                    reportWrongType(name, key, clazz.simpleName)
                } else {
                    UiUtils.onUiThread { view.setValue(value) }
                }
            }
        }
    }
}
