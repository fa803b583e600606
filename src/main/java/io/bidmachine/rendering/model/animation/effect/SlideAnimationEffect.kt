/*
 * Slides a view in or out along one axis by animating translationX or translationY around a
 * baseline that onSaveViewState records first. prepareView sets where an appearing view starts.
 * buildAnimator moves the view to the baseline or, when hiding, past an edge. onAnimationEnd
 * resets the animated axis. Offsets come from the view's own size, or for the Screen base from its
 * window position and the ad view.
 */
package io.bidmachine.rendering.model.animation.effect

import android.animation.ObjectAnimator
import android.view.View
import io.bidmachine.rendering.utils.findAdView
import io.bidmachine.util.getLocationInWindow

class SlideAnimationEffect(
    private val animationDirection: AnimationDirection,
    private val animationBase: AnimationBase
) : AnimationEffect {

    /**
     * Baseline recorded by onSaveViewState; it stays 0 until then, and every target and restore is
     * relative to it.
     */
    private var savedTranslationX: Float = 0f
    private var savedTranslationY: Float = 0f

    override val isApplicableWithLayers: Boolean = true
    override val isLayoutSensitive: Boolean = true

    /**
     * For Screen, a view of width 200 at window left 50 gets -250, which puts its right edge at x
     * 0; otherwise the offset is minus its own width.
     */
    private fun getLeftOffset(view: View): Float {
        return when (animationBase) {
            AnimationBase.Screen -> {
                val location = view.getLocationInWindow()
                -view.width.toFloat() - location.left
            }

            else -> return -view.width.toFloat()
        }
    }

    /**
     * For Screen, moves the left edge to the ad view's width, e.g. 1080 - 50 = 1030; without an ad
     * view it falls back to the view's own width, as with Self.
     */
    private fun getRightOffset(view: View): Float {
        return when (animationBase) {
            AnimationBase.Screen -> {
                val adView = view.findAdView()
                if (adView != null) {
                    val location = view.getLocationInWindow()
                    adView.width - location.left.toFloat()
                } else {
                    view.width.toFloat()
                }
            }

            else -> return view.width.toFloat()
        }
    }

    /**
     * Vertical counterpart of getLeftOffset, using height and window top.
     */
    private fun getUpOffset(view: View): Float {
        return when (animationBase) {
            AnimationBase.Screen -> {
                val location = view.getLocationInWindow()
                -view.height.toFloat() - location.top
            }

            else -> return -view.height.toFloat()
        }
    }

    /**
     * Vertical counterpart of getRightOffset, using the ad view's height.
     */
    private fun getDownOffset(view: View): Float {
        return when (animationBase) {
            AnimationBase.Screen -> {
                val adView = view.findAdView()
                if (adView != null) {
                    val location = view.getLocationInWindow()
                    adView.height - location.top.toFloat()
                } else {
                    view.height.toFloat()
                }
            }

            else -> return view.height.toFloat()
        }
    }

    /**
     * Only an end value is passed, so each animator runs from the current translation to the
     * baseline when showing, or to the baseline plus the offset in the slide direction when
     * hiding.
     */
    override fun buildAnimator(view: View, toVisible: Boolean): ObjectAnimator {
        return when (animationDirection) {
            AnimationDirection.Left -> ObjectAnimator.ofFloat(
                view, View.TRANSLATION_X,
                savedTranslationX + if (!toVisible) {
                    getLeftOffset(view)
                } else 0f
            )

            AnimationDirection.Right -> ObjectAnimator.ofFloat(
                view, View.TRANSLATION_X,
                savedTranslationX + if (!toVisible) {
                    getRightOffset(view)
                } else 0f
            )

            AnimationDirection.Up -> ObjectAnimator.ofFloat(
                view, View.TRANSLATION_Y,
                savedTranslationY + if (!toVisible) {
                    getUpOffset(view)
                } else 0f
            )

            AnimationDirection.Down -> ObjectAnimator.ofFloat(
                view, View.TRANSLATION_Y,
                savedTranslationY + if (!toVisible) {
                    getDownOffset(view)
                } else 0f
            )
        }
    }

    /**
     * Resets only the animated axis, so a hidden view is not left shifted by the slide.
     */
    override fun onAnimationEnd(view: View) {
        when (animationDirection) {
            AnimationDirection.Left,
            AnimationDirection.Right -> view.translationX = savedTranslationX

            AnimationDirection.Up,
            AnimationDirection.Down -> view.translationY = savedTranslationY
        }
    }

    override fun onSaveViewState(view: View) {
        savedTranslationX = view.translationX
        savedTranslationY = view.translationY
    }

    /**
     * When showing, starts the view on the side opposite the direction; e.g. Left begins at the
     * right offset, so buildAnimator moves it leftward to the baseline. When hiding, it starts at
     * the baseline.
     */
    override fun prepareView(view: View, toVisible: Boolean) {
        when (animationDirection) {
            AnimationDirection.Left -> view.translationX =
                savedTranslationX + if (toVisible) getRightOffset(view) else 0f

            AnimationDirection.Right -> view.translationX =
                savedTranslationX + if (toVisible) getLeftOffset(view) else 0f

            AnimationDirection.Up -> view.translationY =
                savedTranslationY + if (toVisible) getDownOffset(view) else 0f

            AnimationDirection.Down -> view.translationY =
                savedTranslationY + if (toVisible) getUpOffset(view) else 0f
        }
    }
}
