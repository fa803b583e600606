/*
 * Bundles one event task's type, target, optional value, and optional animation settings or raw
 * effect string.
 */
package io.bidmachine.rendering.model

import io.bidmachine.rendering.model.animation.AnimationParams

data class EventTaskParams(
    val eventTaskType: EventTaskType,
    val target: String,
    val value: Any? = null,
    val animationParams: AnimationParams? = null,
    val animationEffectRaw: String? = null,
)
