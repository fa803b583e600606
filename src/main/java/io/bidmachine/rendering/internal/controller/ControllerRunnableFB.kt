/*
 * Wraps a duration target as a UI task whose run step marks the duration as complete.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.DurationTarget
import io.bidmachine.rendering.internal.UiTask

internal class ControllerRunnableFB(
        private val target: DurationTarget
) : UiTask {
    override fun onRun() = target.completeDuration()
}
