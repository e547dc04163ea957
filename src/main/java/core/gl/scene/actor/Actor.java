package core.gl.scene.actor;

import java.util.List;

import engine.core.Projector;
import kit.core.script.Script;
import rs.lib.mp.DirectionUtil;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;

/**
 * A display object that lives in a scene: it holds its content (the display object it was made
 * of) and stands at a world position. x is not projected (the screen x is the world x); with a
 * projector, the object is scaled by its distance (world z, see Projector) and, while the
 * projector is enabled, stands on the projector's ground with its world y as a height over it.
 * Direction 1 (left) mirrors the content, which faces right.
 * <p>
 * While it plays and has a ticker, each tick calls {@link #tick(long)} with the elapsed ms, which
 * runs its script. When a script ends by itself and {@link #autoDisposeOnExit} is set, the actor
 * is disposed; an {@link #autodispose} actor is disposed when it leaves its parent.
 */
public class Actor extends DisplayObjectContainer {
    public boolean autodispose;
    public boolean autoDisposeOnExit;
    public float vx;
    public float vy;
    protected float myWorldX;
    protected float myWorldY;
    protected float myWorldZ = Float.NaN;
    private final DisplayObject content;
    private Projector projector;
    private float scale = 1;
    private boolean flipX;
    private int direction = DirectionUtil.RIGHT;
    private float speed;
    private boolean zOrderUpdateEnabled;
    private boolean play;
    private Ticker ticker;
    private boolean ticking;
    private Script script;
    private final EventListener<Event> onTick = e -> tick(ticker.deltaMs);

    public Actor(DisplayObject content) {
        this.content = content;
        if (content != null) {
            addChild(content);
        }
    }

    public DisplayObjectContainer getContainer() {
        return (DisplayObjectContainer) content;
    }

    /**
     * Scales the content to fit w x h and makes that box, centred on the content, the hit area.
     */
    public void autoSizeAndHitArea(float w, float h) {
        FloatRect b = content.getLocalBounds();
        float k = 1;
        if (b != null && b.getWidth() > 0 && b.getHeight() > 0) {
            k = Math.min(w / b.getWidth(), h / b.getHeight());
            content.setScale(k);
        }
        float cx = b == null ? 0 : (b.getX() + b.getWidth() / 2) * k;
        float cy = b == null ? 0 : (b.getY() + b.getHeight() / 2) * k;
        setHitRect(new FloatRect(cx - w / 2, cy - h / 2, w, h));
    }

    public float getWorldX() {
        return myWorldX;
    }

    public void setWorldX(float value) {
        myWorldX = value;
        reflect();
    }

    public float getWorldY() {
        return myWorldY;
    }

    public void setWorldY(float value) {
        myWorldY = value;
        reflect();
    }

    public float getWorldZ() {
        return myWorldZ;
    }

    public void setWorldZ(float value) {
        myWorldZ = value;
        reflectZ();
    }

    public float getScreenX() {
        return getX();
    }

    public void setScreenX(float value) {
        setWorldX(value);
    }

    /**
     * The scale that the distance gives (1 without a projector or a distance).
     */
    public float getZScale() {
        return projector == null || Float.isNaN(myWorldZ) ? 1 : projector.getScale(myWorldZ);
    }

    public Projector getProjector() {
        return projector;
    }

    public void setProjector(Projector projector) {
        this.projector = projector;
        reflect();
    }

    /**
     * The actor's own scale; the shown scale is this times the distance scale.
     */
    @Override
    public void setScale(float scale) {
        this.scale = scale;
        reflect();
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
        reflect();
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        setFlipX(direction == DirectionUtil.LEFT);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * The shown width (in the parent's pixels).
     */
    @Override
    public float getWidth() {
        return super.getWidth() * Math.abs(getScaleX());
    }

    /**
     * Shows the distance: scale, ground row and, when enabled, the place among the siblings.
     */
    public void reflectZ() {
        reflect();
        if (zOrderUpdateEnabled) {
            updateZOrder();
        }
    }

    public void setZOrderUpdateEnabled(boolean value) {
        zOrderUpdateEnabled = value;
        if (value) {
            updateZOrder();
        }
    }

    /**
     * Puts the actor behind the sibling actors that are nearer and in front of the farther ones,
     * without taking it off its parent.
     */
    public void updateZOrder() {
        if (parent == null || Float.isNaN(myWorldZ)) {
            return;
        }
        List<DisplayObject> list = parent.getChildren();
        list.remove(this);
        int index = list.size();
        for (int i = 0; i < list.size(); i++) {
            DisplayObject d = list.get(i);
            if (d instanceof Actor && ((Actor) d).myWorldZ < myWorldZ) {
                index = i;
                break;
            }
        }
        list.add(index, this);
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        if (this.play == play) {
            return;
        }
        this.play = play;
        if (script != null) {
            script.setPlay(play);
        }
        validateTicking();
    }

    public Ticker getTicker() {
        return ticker;
    }

    public void setTicker(Ticker ticker) {
        if (this.ticker == ticker) {
            return;
        }
        if (ticking) {
            this.ticker.onTick.remove(onTick);
            ticking = false;
        }
        this.ticker = ticker;
        validateTicking();
    }

    public Script getScript() {
        return script;
    }

    /**
     * Cancels the running script and starts this one, playing as the actor plays.
     */
    public void runScript(Script s) {
        if (script != null) {
            script.cancel();
        }
        script = s;
        s.setPlay(play);
        s.start();
        checkScript();
    }

    /**
     * Called each tick with the elapsed ms.
     */
    public void tick(long deltaMs) {
        if (script != null) {
            script.tick(ticker.time);
            checkScript();
        }
    }

    /**
     * Told when the script ended by itself.
     */
    protected void doScriptFinish(Script s) {
        if (autoDisposeOnExit) {
            dispose();
        }
    }

    private void checkScript() {
        Script s = script;
        if (s != null && s.isFinished()) {
            script = null;
            if (!s.isCancelled()) {
                doScriptFinish(s);
            }
        }
    }

    private void validateTicking() {
        boolean want = play && ticker != null && !isDisposed();
        if (want == ticking) {
            return;
        }
        ticking = want;
        if (want) {
            ticker.onTick.add(onTick);
        } else {
            ticker.onTick.remove(onTick);
        }
    }

    private void reflect() {
        float zScale = getZScale();
        super.setX(myWorldX);
        boolean onGround = projector != null && projector.isEnabled() && !Float.isNaN(myWorldZ);
        super.setY(onGround ? projector.groundY(myWorldZ) + myWorldY : myWorldY);
        super.setScaleX(scale * zScale * (flipX ? -1 : 1));
        super.setScaleY(scale * zScale);
    }

    @Override
    protected void doAdded() {
        super.doAdded();
        if (zOrderUpdateEnabled) {
            updateZOrder();
        }
    }

    @Override
    protected void doRemoved() {
        super.doRemoved();
        if (autodispose) {
            dispose();
        }
    }

    @Override
    protected void doDispose() {
        if (script != null) {
            Script s = script;
            script = null;
            s.cancel();
        }
        validateTicking();
        super.doDispose();
    }
}
