/*
 * Decides whether a tap on an ad WebView led to real engagement, either by a visible change on
 * screen or by an expand or collapse action, and sends a report to the tracking object in the
 * params. Visual detection first runs an ambient phase that samples screenshots to learn how much
 * the creative moves by itself (lastDiff, baselineDiff). A later click then measures post-click
 * change against those numbers. Expand and collapse instead schedule a report that fires after an
 * interaction window. All coroutines share one scope on the main dispatcher, and release() ends
 * that scope for good.
 */
package io.bidmachine.rendering.internal.detector.engagedclick

import android.os.SystemClock
import android.webkit.WebView
import io.bidmachine.iab.mraid.MraidWebViewController
import io.bidmachine.rendering.internal.t
import io.bidmachine.rendering.model.engagedclick.CreativeProfile
import io.bidmachine.rendering.model.engagedclick.CreativeProfileInfo
import io.bidmachine.rendering.model.engagedclick.EngagedClickAction
import io.bidmachine.rendering.model.engagedclick.EngagedClickParams
import io.bidmachine.rendering.model.engagedclick.EngagedClickReport
import io.bidmachine.rendering.model.engagedclick.VisualConfig
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class EngagedClickDetector(
    private val engagedClickParams: EngagedClickParams,
    private val visualDiffEngine: VisualDiffEngine
) {

    companion object {
        private const val TAG = "EngagedClick"

        /**
         * Only these profiles may start visual detection or have their clicks measured.
         */
        private val visualProfiles: List<CreativeProfile> = listOf(
            CreativeProfile.PLAYABLE,
            CreativeProfile.LIKELY_PLAYABLE,
            CreativeProfile.INTERACTIVE_HTML
        )

        internal fun createDetector(
            engagedClickParams: EngagedClickParams,
            mraidWebViewController: MraidWebViewController
        ) = EngagedClickDetector(engagedClickParams).apply {
            // The WebView is held weakly so the detector does not keep it alive; without this
            // reference every visual path returns early.
            webViewRef = WeakReference(mraidWebViewController.mraidWebView)
        }
    }

    constructor(engagedClickParams: EngagedClickParams) : this(
        engagedClickParams,
        VisualDiffEngineImpl(engagedClickParams)
    )

    /**
     * Reports read this at send time, so replacing it changes the profile and source in reports
     * sent afterwards.
     */
    var creativeProfileInfo: CreativeProfileInfo = engagedClickParams.creativeProfileInfo

    private var webViewRef: WeakReference<WebView>? = null

    /**
     * Largest frame-to-frame diff seen in the ambient phase; it chooses the post-click sampling
     * mode.
     */
    private var lastDiff = 0.0
    /**
     * Diff between the base shot and a shot taken 50 ms later; it scales the post-click threshold.
     */
    private var baselineDiff = 0.0

    private var visualJob: Job? = null
    private var clickJob: Job? = null
    private var visualReported = false

    /**
     * Falls back to 2500 ms when the configured window is zero or negative.
     */
    private val interactionWindowMs = if (engagedClickParams.interactionWindowMs > 0)
        engagedClickParams.interactionWindowMs else 2500L

    private val pendingJobs = mutableListOf<Job>()

    /**
     * SupervisorJob keeps one failing child from cancelling the other jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val visualRunning = AtomicBoolean(false)
    /**
     * Allows at most one ambient restart per detector.
     */
    private val ambientRestarted = AtomicBoolean(false)

    fun maybeStartVisualDetect() {

        if (!visualProfiles.contains(creativeProfileInfo.creativeProfile)) return


        t.b(TAG, "visualDetect start() PROFILE IS: " + creativeProfileInfo.creativeProfile)

        startVisualDetect()
    }

    // === Visual Diff ===
    fun startVisualDetect() {

        if (engagedClickParams.visualConfig == null) return

        // These checks run before the flag is set, so a call that fails here can be retried later.
        val webView = getWebView() ?: return
        if (!visualRunning.compareAndSet(false, true)) return

        t.b(TAG, "startVisualDetect profile: " + creativeProfileInfo.creativeProfile)
        lastDiff = 0.0
        baselineDiff = 0.0

        visualJob = launchAmbientPhase(webView, startDelayMs = 300)
    }

    private fun launchAmbientPhase(webView: WebView, startDelayMs: Long): Job {
        return scope.launch {

            delay(startDelayMs)

            // If this capture fails, the phase ends and both baselines stay at 0.0.
            val baseShot = visualDiffEngine.captureShot(webView) ?: return@launch
            t.b(TAG, "ambient phase base Shot")
            // Runs alongside the sampling loop, and cancelling visualJob also cancels it.
            launch {
                delay(50)
                val baseline = visualDiffEngine.captureShot(webView)
                if (baseline != null) {
                    baselineDiff = visualDiffEngine.computeDiff(baseShot, baseline)
                }
            }

            var ambientShot = baseShot

            // Six samples 250 ms apart cover about 1.5 s; each is compared with the previous good
            // shot, and a failed capture only skips that round.
            repeat(6) {
                delay(250)
                val currentShot = visualDiffEngine.captureShot(webView) ?: return@repeat
                val ambienDiff = visualDiffEngine.computeDiff(ambientShot, currentShot)
                t.b(TAG, "ambient phase computed diff=" + ambienDiff)
                // A diff of 0.9 or more counts as a full content change, so the first one restarts
                // the phase with fresh baselines; later ones only raise lastDiff.
                if (ambienDiff >= 0.9 && ambientRestarted.compareAndSet(false, true)) {

                    t.b(TAG, "ambient phase RESTARTED")

                    startAmbientDetect()
                    // startAmbientDetect has already cancelled this job and launched its
                    // replacement, so this coroutine just exits.
                    return@launch
                }
                if (ambienDiff > lastDiff) {
                    lastDiff = ambienDiff
                }

                ambientShot = currentShot
            }
        }
    }

    private fun startAmbientDetect() {
        val webView = getWebView() ?: return
        // The old job is cancelled before the new one is launched, so the new job is not affected.
        visualJob?.cancel()
        visualJob = null

        lastDiff = 0.0
        baselineDiff = 0.0


        visualJob = launchAmbientPhase(webView, startDelayMs = 50)


    }

    // === Semantic Actions ===
    fun onCollapse() {
        // Stops a running post-click measurement so a semantic action is not also reported as a
        // visual one.
        cancelVisualJob()
        scheduleSemanticReport(EngagedClickAction.COLLAPSE)
    }

    fun onExpand() {
        cancelVisualJob()
        scheduleSemanticReport(EngagedClickAction.EXPAND)
    }

    fun onCreativeClicked() {

        val config = engagedClickParams.visualConfig ?: return

        t.b(TAG, "Creative clicked")

        if (creativeProfileInfo.creativeProfile !in visualProfiles) return

        // No code here clears this flag, so after one visual report every later click is ignored.
        if (visualReported) {
            t.b(TAG, "Visual path already reported in this phase, input ignored")
            return
        }

        val clickJob: Job? = this.clickJob

        // Only one post-click measurement runs at a time; clicks during an active one are dropped.
        if (clickJob == null || !clickJob.isActive) {
            val webView = getWebView() ?: return
            val actionTime = SystemClock.elapsedRealtime()
            this.clickJob = scope.launch {
                computePostClickDiff(webView, config, actionTime)
            }
        }


    }

    private suspend fun computePostClickDiff(
        webView: WebView,
        config: VisualConfig,
        actionTime: Long
    ) {
        // The baselines are copied at click time, so an ambient restart during the measurement
        // does not change them.
        val baseLine = lastDiff
        val baseLine2 = baselineDiff

        // Example: with multiplier 3 and lastDiff 0.4, 1.2 > 1.0, so a busy creative gets one
        // quick pair of shots 50 ms apart instead of three samples 250 ms apart.
        val productionMode = config.baselineMultiplier * baseLine > 1.0

        delay(100)
        val firstShot = visualDiffEngine.captureShot(webView) ?: return


        var maxVisualEffect: Double

        if (productionMode) {
            delay(50)
            val secondShot = visualDiffEngine.captureShot(webView) ?: return

            maxVisualEffect = visualDiffEngine.computeDiff(firstShot, secondShot)
        } else {


            var previousShot = firstShot

            maxVisualEffect = 0.0

            repeat(3) {

                delay(250)
                val currentShot = visualDiffEngine.captureShot(webView) ?: return@repeat
                val effectValue = visualDiffEngine.computeDiff(previousShot, currentShot)

                t.b(TAG, "postClick phase computed diff=" + effectValue)
                if (effectValue > maxVisualEffect) {
                    maxVisualEffect = effectValue

                }
                previousShot = currentShot
            }

        }


        t.b(TAG, "postClick Phase finished. diff=" + maxVisualEffect)

        // Example: with threshold 0.05, multiplier 3 and baselineDiff 0.02, the bar is max(0.05,
        // 0.06), so an effect of 0.05 is not reported.
        if (!(maxVisualEffect >= config.diffThreshold && maxVisualEffect >= config.baselineMultiplier * baseLine2)) {
            return
        }

        t.b(TAG, "EngagedClick reported")


        // Set before reporting so a new click during the report is already ignored.
        visualReported = true

        reportEngagedClick(
            EngagedClickReport(
                EngagedClickAction.VISUAL_DIFF,
                creativeProfileInfo.creativeProfile,
                creativeProfileInfo.profileSource,
                maxVisualEffect,
                baseLine2,
                SystemClock.elapsedRealtime() - actionTime
            )
        )
    }

    // === External navigation detected ===
    fun onExternalNavigation(url: String) {

        t.b(TAG, "External navigation detected: $url")
        cancelVisualJob()
        // Semantic reports still waiting out their window are dropped, and the ambient job keeps
        // running.
        cancelPendingJobs()
    }


    // === Release ===
    fun release() {
        // A cancelled scope cannot be restarted, so release() is final for this detector.
        scope.cancel()

        visualJob = null
        clickJob = null
        pendingJobs.clear()

        webViewRef?.clear()
        webViewRef = null
    }

    // === Internal helpers ===
    private fun cancelVisualJob() {
        clickJob?.cancel()
        clickJob = null
    }


    private fun cancelPendingJobs() {
        pendingJobs.forEach { it.cancel() }
        pendingJobs.clear()
    }

    fun scheduleSemanticReport(action: EngagedClickAction) {
        t.b(TAG, "scheduleSemanticReport: " + action.value)
        val actionTime = SystemClock.elapsedRealtime()

        // Drops finished jobs so the list does not grow with every action.
        pendingJobs.removeAll { !it.isActive }

        pendingJobs.add(scope.launch {
            // If the job is cancelled during this wait, by navigation or release, the report is
            // never sent; each scheduled action sends its own report.
            delay(interactionWindowMs)
            reportEngagedClick(
                EngagedClickReport(
                    action,
                    creativeProfileInfo.creativeProfile,
                    creativeProfileInfo.profileSource,
                    null,
                    null,
                    SystemClock.elapsedRealtime() - actionTime
                )
            )
            t.b(TAG, "endInteractionWindow: " + action.value)
        })
    }

    private fun reportEngagedClick(report: EngagedClickReport) {
        t.b(TAG, "reportEngagedClick: $report")
        // With no tracking object, the report is silently dropped.
        engagedClickParams.engagedClickTrackingObject?.reportEngagedClick(report)
    }

    private fun getWebView(): WebView? {
        // Returns null after release() or once the WebView has been garbage collected.
        return webViewRef?.get()
    }
}
