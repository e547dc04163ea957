/*
 * Builds animators bound to a display object's properties.
 */
package kit.core.display.util.animation;

import kotlin.Unit;
import rs.lib.mp.animator.FloatAnimator;
import rs.lib.mp.display.DisplayObject;

public final class AnimationUtil {
    private AnimationUtil() {
    }

    /**
     * An animator of the object's y.
     */
    public static FloatAnimator createYAnimator(DisplayObject dob) {
        // Reads y through getY and writes each animated value through setY, which must return Unit
        // for the Kotlin setter.
        return new FloatAnimator(dob::getY, y -> {
            dob.setY(y);
            return Unit.INSTANCE;
        });
    }
}
