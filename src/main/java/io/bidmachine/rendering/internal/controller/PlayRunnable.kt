/*
 * UI task that starts playback by calling play on the wrapped PlaybackControl each time it is run.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.PlaybackControl
import io.bidmachine.rendering.internal.UiTask

import kotlinx.coroutines.CoroutineScope

internal class PlayRunnable(
        private val target: PlaybackControl,
        private val scope: CoroutineScope
) : UiTask {
    override fun onRun() = target.play()
}
