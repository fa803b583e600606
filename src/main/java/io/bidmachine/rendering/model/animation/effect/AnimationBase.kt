/*
 * Picks what slide offsets are measured from: the view's own size, or its window position and
 * enclosing ad view.
 */
package io.bidmachine.rendering.model.animation.effect

import io.bidmachine.util.KeyHolder
import io.bidmachine.util.find

enum class AnimationBase(override val key: String) : KeyHolder {
    Self("self"),
    Screen("screen");

    companion object {
        @JvmStatic
        fun get(key: String?): AnimationBase? = find(values(), key)
    }
}
