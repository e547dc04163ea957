package rs.lib.mp.gl.display;

import rs.lib.mp.Threads;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/**
 * A container with a layout size, a play state and deferred layout.
 * <ul>
 * <li>{@link #invalidate()} asks for a validation, which runs {@link #doLayout()} then
 * {@link #doValidate()} once, however many invalidations came before it: when the stage validates
 * (each frame), or at once on {@link #validate()}.</li>
 * <li>Content visible: on a stage, and visible with all its ancestors; changes reach
 * {@link #setContentVisible} and {@link #doContentVisible}.</li>
 * <li>Content play: play, content visible, and the content play of the nearest playable
 * ancestor (if any); changes reach {@link #doContentPlay}.</li>
 * </ul>
 * Width and height are NaN until set.
 */
public class PlayableObject extends DisplayObjectContainer {
    public final Signal<Event> onResize = new Signal<>();
    private final ThreadController threadController = Threads.currentOrMain();
    private boolean invalid;
    private boolean play = true;
    private boolean contentVisible;
    private boolean contentPlay;

    /**
     * The controller of the thread the object was made on.
     */
    public ThreadController getThreadController() {
        return threadController;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setWidth(float width) {
        setSize(width, height);
    }

    @Override
    public void setHeight(float height) {
        setSize(width, height);
    }

    /**
     * A changed size invalidates the layout.
     */
    @Override
    public void setSize(float width, float height) {
        if (same(this.width, width) && same(this.height, height)) {
            return;
        }
        this.width = width;
        this.height = height;
        invalidate();
    }

    private static boolean same(float a, float b) {
        return a == b || Float.isNaN(a) && Float.isNaN(b);
    }

    public void setBounds(float x, float y, float width, float height) {
        setX(x);
        setY(y);
        setSize(width, height);
    }


    public void invalidate() {
        if (invalid) {
            return;
        }
        invalid = true;
        Stage stage = getStage();
        if (stage != null) {
            stage.invalidateChild(this);
        }
    }

    /**
     * Lays out now if invalid.
     */
    public void validate() {
        if (!invalid || isDisposed()) {
            return;
        }
        invalid = false;
        doLayout();
        doValidate();
    }

    public void apply() {
        validate();
    }

    protected void doLayout() {
    }

    protected void doValidate() {
    }

    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
        if (invalid && stage != null && getStage() == stage) {
            stage.invalidateChild(this);
        }
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        if (this.play == play) {
            return;
        }
        this.play = play;
        updateContentVisible();
    }

    public boolean isContentPlay() {
        return contentPlay;
    }

    public boolean isContentVisible() {
        return contentVisible;
    }

    public void setContentVisible(boolean value) {
        contentVisible = value;
        doContentVisible(value);
        updateContentPlay();
    }

    protected void doContentVisible(boolean value) {
    }

    protected void doContentPlay(boolean value) {
    }

    @Override
    protected void updateContentVisible() {
        boolean value = getStage() != null && isWorldVisible();
        if (value != isContentVisible()) {
            setContentVisible(value);
        } else {
            updateContentPlay();
        }
        super.updateContentVisible();
    }

    private void updateContentPlay() {
        DisplayObjectContainer parent = getParent();
        while (parent != null && !(parent instanceof PlayableObject)) {
            parent = parent.getParent();
        }
        boolean value = play && isContentVisible() && (parent == null || ((PlayableObject) parent).isContentPlay());
        if (value == contentPlay) {
            return;
        }
        contentPlay = value;
        doContentPlay(value);
    }
}
