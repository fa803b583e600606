/*
 * Handles the outcome of processing a click URL. On success it looks up the listener view cached
 * under label on a background dispatcher, then hands that view the resolved system component and
 * the click data on the UI thread.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ControllerListener
import io.bidmachine.rendering.internal.ResultListener
import io.bidmachine.rendering.model.ClickData
import io.bidmachine.rendering.utils.UiUtils
import io.bidmachine.util.ProcessUrlResult
import io.bidmachine.util.castSafely

import kotlinx.coroutines.launch

private class ClickUrlCallback(
        private val controller: Controller,
        private val label: String,
        private val clickData: ClickData
) : ResultListener<ProcessUrlResult> {

    override fun onExecute(it: ProcessUrlResult) = invoke(it)

    fun invoke(input: ProcessUrlResult) {
        if (input.isSuccess) {
            controller.scope.launch(controller.dispatchers.background()) {
                with(controller) {
                    val cached = findCachedView(label)
                    if (cached == null) {
                        reportMissing("onClickResolved", label)
                    } else {
                        val view = ControllerListener::class.java.castSafely(cached)
                        if (view == null) {
                            reportWrongType("onClickResolved", label, ControllerListener::class.java.simpleName)
                        } else {
                            UiUtils.onUiThread {
                                view.onClickResolved(input.systemComponent, clickData)
                            }
                        }
                    }
                }
            }
        }
        // This runs for both successful and failed results and does not wait for the launched
        // coroutine, so onClickProcessed can fire before onClickResolved; a null current panel is
        // skipped.
        controller.currentPanel()?.onClickProcessed()
    }
}
