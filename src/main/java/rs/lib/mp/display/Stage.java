package rs.lib.mp.display;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;

import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.display.PlayableObject;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.ui.style.UiManager;
import rs.lib.pixi.GlTouchEvent;

/**
 * Root of a display tree, sized in pixels by its renderer's surface ({@link #onResize} tells of a
 * change). It validates the invalidated playable objects on it ({@link #validate()}, each frame),
 * delivers touches to the interactive objects they hit, and ticks {@link #getHalfDayTickSignal()}
 * at each local midnight and noon. Global coordinates are the stage's.
 */
public class Stage extends PlayableObject {
    private static final long HALF_DAY_MS = 12 * 60 * 60 * 1000L;

    private final Renderer renderer;
    private final UiManager uiManager = new UiManager();
    private final float[] tempColorTransform = ColorTransformUtils.create();
    private final Signal<Event> halfDayTickSignal = new Signal<>();
    private final ArrayList<PlayableObject> invalidChildren = new ArrayList<>();
    private final Runnable halfDayTick = this::halfDayTick;
    private int pixelWidth;
    private int pixelHeight;
    private DisplayObject touchTarget;

    public Stage(Renderer renderer) {
        this.renderer = renderer;
        name = "stage";
        width = 0;
        height = 0;
        setStage(this);
        scheduleHalfDayTick();
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public UiManager getUiManager() {
        return uiManager;
    }

    public int getPixelWidth() {
        return pixelWidth;
    }

    public int getPixelHeight() {
        return pixelHeight;
    }

    /**
     * Sets the size from the surface, in pixels, and tells onResize.
     */
    public void setPixelSize(int width, int height) {
        if (pixelWidth == width && pixelHeight == height) {
            return;
        }
        pixelWidth = width;
        pixelHeight = height;
        setSize(width, height);
        onResize.dispatch(null);
    }

    /**
     * Whether a system status bar covers the top of the stage (as over a wallpaper).
     */
    public boolean hasStatusBar() {
        return true;
    }

    public Signal<Event> getHalfDayTickSignal() {
        return halfDayTickSignal;
    }

    /**
     * A scratch colour transform for one tint pass.
     */
    public float[] getTempColorTransform() {
        return tempColorTransform;
    }

    /**
     * Has the object validated at the next {@link #validate()}.
     */
    public void invalidateChild(PlayableObject child) {
        if (!invalidChildren.contains(child)) {
            invalidChildren.add(child);
        }
    }

    /**
     * Validates itself and every invalidated object on it, and those that these invalidate.
     */
    @Override
    public void validate() {
        super.validate();
        for (int round = 0; round < 20 && !invalidChildren.isEmpty(); round++) {
            PlayableObject[] list = invalidChildren.toArray(new PlayableObject[0]);
            invalidChildren.clear();
            for (PlayableObject child : list) {
                if (child.getStage() == this) {
                    child.validate();
                }
            }
        }
    }

    /**
     * Delivers a touch: the interactive object hit on pointer down (the top-most, deepest one)
     * gets the whole gesture on its onMotion, then each interactive ancestor, until a listener
     * consumes it. The events carry the touch's own time (uptime ms); time is when it arrived.
     */
    public void processTouch(GlTouchEvent e, long time) {
        MotionEvent me = (MotionEvent) e.nativeEvent();
        int action;
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                action = RsMotionEvent.DOWN;
                break;
            case MotionEvent.ACTION_UP:
                action = RsMotionEvent.UP;
                break;
            case MotionEvent.ACTION_MOVE:
                action = RsMotionEvent.MOVE;
                break;
            case MotionEvent.ACTION_CANCEL:
                action = RsMotionEvent.CANCEL;
                break;
            default:
                return;
        }
        float x = me.getX();
        float y = me.getY();
        if (action == RsMotionEvent.DOWN || touchTarget == null) {
            touchTarget = findTarget(this, x, y);
        }
        DisplayObject target = touchTarget;
        if (action == RsMotionEvent.UP || action == RsMotionEvent.CANCEL) {
            touchTarget = null;
        }
        if (target == null) {
            return;
        }
        RsMotionEvent event = new RsMotionEvent(action, target, x, y, me.getEventTime());
        for (DisplayObject d = target; d != null && !event.consumed; d = d.parent) {
            if (d.isInteractive()) {
                d.onMotion.dispatch(event);
            }
        }
    }

    private DisplayObject findTarget(DisplayObjectContainer container, float x, float y) {
        FloatPoint global = new FloatPoint(x, y);
        FloatPoint local = new FloatPoint();
        for (int i = container.getChildren().size() - 1; i >= 0; i--) {
            DisplayObject child = container.getChildAt(i);
            if (!child.isVisible()) {
                continue;
            }
            if (child instanceof DisplayObjectContainer) {
                DisplayObject target = findTarget((DisplayObjectContainer) child, x, y);
                if (target != null) {
                    return target;
                }
            }
            if (child.isInteractive()) {
                child.globalToLocal(global, local);
                if (child.hitTest(local.x, local.y)) {
                    return child;
                }
            }
        }
        return null;
    }

    private void scheduleHalfDayTick() {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) < 12 ? 12 : 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= now) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        long delay = Math.min(c.getTimeInMillis() - now, HALF_DAY_MS);
        getThreadController().getHandler().postDelayed(halfDayTick, delay);
    }

    private void halfDayTick() {
        scheduleHalfDayTick();
        halfDayTickSignal.dispatch(null);
    }

    @Override
    protected void doDispose() {
        getThreadController().getHandler().removeCallbacks(halfDayTick);
        super.doDispose();
    }
}
