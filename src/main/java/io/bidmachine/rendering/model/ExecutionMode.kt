/*
 * Names two execution modes, parallel and sequence, each tied to the text key that get resolves
 * through find.
 */
package io.bidmachine.rendering.model

import io.bidmachine.util.KeyHolder
import io.bidmachine.util.find

enum class ExecutionMode(override val key: String) : KeyHolder {
    Parallel("parallel"),
    Sequence("sequence");

    companion object {
        @JvmStatic
        fun get(key: String?): ExecutionMode? = find(values(), key)
    }
}
