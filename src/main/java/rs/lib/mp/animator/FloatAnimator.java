package rs.lib.mp.animator;

import android.os.SystemClock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.engine.Engine;

/**
 * Moves a float value from where it is to the target over the duration (linear), on the thread
 * it was started on, through its Engine's animator.
 */
public class FloatAnimator {
    private final Function0<Float> getter;
    private final Function1<Float, Unit> setter;
    private Engine.Animator engineAnimator;
    private long duration = 300;
    private float target;
    private float from;
    private long startTime;
    private boolean running;

    public FloatAnimator(Function0<Float> getter, Function1<Float, Unit> setter) {
        this.getter = getter;
        this.setter = setter;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        from = getter.invoke();
        startTime = SystemClock.uptimeMillis();
        running = true;
        engineAnimator = Engine.getInstance().getAnimator();
        engineAnimator.add(this);
    }

    /**
     * Stops where the value is.
     */
    public void cancel() {
        if (!running) {
            return;
        }
        running = false;
        engineAnimator.remove(this);
    }

    /**
     * Sets the value for the time now; at the end, the target, and stops.
     */
    public void update(long now) {
        if (!running) {
            return;
        }
        float t = duration <= 0 ? 1 : Math.min(1, (now - startTime) / (float) duration);
        // At the end it stops before the last value is set, so that the setter may start it again.
        running = t < 1;
        setter.invoke(from + (target - from) * t);
        if (!running) {
            engineAnimator.remove(this);
        }
    }
}
