/*
 * Lists the four slide directions, each bound to the text key that get resolves through the shared
 * find helper.
 */
package io.bidmachine.rendering.model.animation.effect

import io.bidmachine.util.KeyHolder
import io.bidmachine.util.find

enum class AnimationDirection(override val key: String) : KeyHolder {
    Left("left"),
    Right("right"),
    Up("up"),
    Down("down");

    companion object {
        @JvmStatic
        fun get(key: String?): AnimationDirection? = find(values(), key)
    }
}
