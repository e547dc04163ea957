/*
 * Builds a FloatAnimator whose getter and setter read and write one bound Float property.
 */
package rs.lib.mp.animator

import kotlin.reflect.KMutableProperty0

/**
 * A FloatAnimator of a Float property.
 */
class PropertyAnimator(property: KMutableProperty0<Float>) : FloatAnimator({ property.get() }, { property.set(it) }) {
    companion object {
        /**
         * JvmStatic exposes create to Java callers as a static method.
         */
        @JvmStatic
        fun create(target: Any, property: KMutableProperty0<Float>): PropertyAnimator = PropertyAnimator(property)
    }
}
