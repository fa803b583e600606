/*
 * Runs on the UI thread as a UiTask and unlocks visibility on a target that must implement
 * VisibilityChanger, or the cast throws.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.UiTask
import io.bidmachine.rendering.utils.VisibilityChanger
import kotlinx.coroutines.CoroutineScope

internal class VisibilityUnlockTask(
    private val target: Any,
    private val scope: CoroutineScope,
) : UiTask {
    override fun onRun() {
        (target as VisibilityChanger).unlockVisibility()
    }
}
