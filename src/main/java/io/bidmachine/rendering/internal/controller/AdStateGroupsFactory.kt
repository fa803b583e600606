/*
 * Builds a fresh AdStateGroups from the phase params' state groups each time the factory is
 * invoked.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.groups.AdStateGroups
import io.bidmachine.rendering.model.AdPhaseParams

internal class AdStateGroupsFactory(private val params: AdPhaseParams) : () -> AdStateGroups {
    override fun invoke() = AdStateGroups(params.stateGroups)
}
