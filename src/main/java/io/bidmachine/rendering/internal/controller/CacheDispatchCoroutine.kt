/*
 * Resolves a cached object by key, checks it against the expected class and posts a PlayRunnable
 * built from it to the UI thread; a missing key or a wrong type is reported to the owner, and
 * nothing is posted.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.castSafely
import kotlinx.coroutines.CoroutineScope

internal class CacheDispatchCoroutine(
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
        UiUtils.onUiThread(PlayRunnable(target, scope))
    }
}
