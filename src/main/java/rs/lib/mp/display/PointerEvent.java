/*
 * An interaction event whose type is always "pointer", adding an action code and a time.
 */
package rs.lib.mp.display;

/**
 * A pointer going down, moving, going up or cancelled ({@link #DOWN} ...).
 */
public class PointerEvent extends InteractionEvent {
    public static final int DOWN = 0;
    public static final int UP = 1;
    public static final int MOVE = 2;
    public static final int CANCEL = 3;

    /**
     * One of DOWN, UP, MOVE or CANCEL, stored without a range check; only DOWN and UP have test
     * methods.
     */
    public final int action;
    public final long time;

    public PointerEvent(int action, DisplayObject target, float x, float y, long time) {
        super("pointer", target, x, y);
        this.action = action;
        this.time = time;
    }

    public boolean isDown() {
        return action == DOWN;
    }

    public boolean isUp() {
        return action == UP;
    }
}
