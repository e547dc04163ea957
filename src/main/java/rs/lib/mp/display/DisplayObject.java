package rs.lib.mp.display;

import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.RsMotionEvent;

/**
 * A node of the display tree: position, scale, rotation about the pivot, alpha, visibility and a
 * colour transform (see ColorTransformUtils), in the coordinates of its parent. It learns when it
 * comes onto a stage and leaves it (doStageAdded/doStageRemoved, onAddedToStage/onRemovedFromStage).
 * An interactive object hears the touches that hit it on {@link #onMotion}.
 */
public class DisplayObject {
    public String name;
    public DisplayObjectContainer parent;
    /**
     * Distance from the viewer in meters, NaN when unknown.
     */
    public float distance = Float.NaN;
    public final Signal<RsMotionEvent> onMotion = new Signal<>();
    private final Signal<Event> onAddedToStage = new Signal<>();
    private final Signal<Event> onRemovedFromStage = new Signal<>();

    private Stage stage;
    private boolean disposed;
    private float x;
    private float y;
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotation;
    private float pivotX;
    private float pivotY;
    private float alpha = 1;
    private boolean visible = true;
    private boolean interactive;
    private FloatRect hitRect;
    private float pseudoZ = Float.NaN;
    private int filtering;
    private int blendMode;
    protected float width = Float.NaN;
    protected float height = Float.NaN;
    private float[] colorTransform;
    private float[] compositeColorTransform;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DisplayObjectContainer getParent() {
        return parent;
    }

    public Stage getStage() {
        return stage;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * The horizontal scale, which setScale sets for both axes.
     */
    public float getScale() {
        return scaleX;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Rotation in radians about the pivot.
     */
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        if (this.alpha == alpha) {
            return;
        }
        this.alpha = alpha;
        invalidateWorldAlpha();
    }

    /**
     * Alpha times the alpha of every ancestor.
     */
    public float getWorldAlpha() {
        float a = alpha;
        for (DisplayObject p = parent; p != null; p = p.parent) {
            a *= p.alpha;
        }
        return a;
    }

    /**
     * Told when the alpha of this object or an ancestor changed.
     */
    public void invalidateWorldAlpha() {
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        updateContentVisible();
    }

    /**
     * Visible, and so are all its ancestors.
     */
    protected boolean isWorldVisible() {
        for (DisplayObject d = this; d != null; d = d.parent) {
            if (!d.visible) {
                return false;
            }
        }
        return true;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * The area that touches hit, in local coordinates; null means the object's own bounds.
     */
    public FloatRect getHitRect() {
        return hitRect;
    }

    public void setHitRect(FloatRect hitRect) {
        this.hitRect = hitRect;
    }

    /**
     * Depth in pixels used to sort by distance instead of {@link #distance}; NaN when unset.
     */
    public float getPseudoZ() {
        return pseudoZ;
    }

    public void setPseudoZ(float pseudoZ) {
        this.pseudoZ = pseudoZ;
    }

    /**
     * Texture sampling mode for the GPU (0 default, 1 nearest, 2 linear).
     */
    public int getFiltering() {
        return filtering;
    }

    public void setFiltering(int filtering) {
        this.filtering = filtering;
    }

    /**
     * How the GPU blends the object over what is below (0 normal, 1 additive).
     */
    public int getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    public Signal<Event> getOnAddedToStage() {
        return onAddedToStage;
    }

    public Signal<Event> getOnRemovedFromStage() {
        return onRemovedFromStage;
    }

    // colour

    /**
     * The colour transform in effect, or null for none.
     */
    public float[] getColorTransform() {
        return colorTransform;
    }

    /**
     * Copies the given transform (null clears it).
     */
    public void setColorTransform(float[] ct) {
        if (ct == null) {
            colorTransform = null;
        } else {
            ColorTransformUtils.copy(ct, requestColorTransform());
        }
        updateColorTransform();
    }

    /**
     * This object's own transform, made as identity on first request, for the caller to fill and
     * then {@link #applyColorTransform()}.
     */
    public float[] requestColorTransform() {
        if (colorTransform == null) {
            colorTransform = ColorTransformUtils.create();
        }
        return colorTransform;
    }

    public void applyColorTransform() {
        updateColorTransform();
    }

    /**
     * Multiplies by the 24-bit colour rgb.
     */
    public void setColor(int rgb) {
        float[] ct = requestColorTransform();
        ColorTransformUtils.setColor(ct, rgb, ct[3]);
        applyColorTransform();
    }

    /**
     * The multiplied colour as 24-bit rgb (white when there is no transform).
     */
    public int getColor() {
        float[] ct = colorTransform;
        if (ct == null) {
            return 0xffffff;
        }
        return (Math.round(ct[0] * 255) << 16) | (Math.round(ct[1] * 255) << 8) | Math.round(ct[2] * 255);
    }

    /**
     * Lights the object with the colour rgb: multiplies by it and adds nothing.
     */
    public void setColorLight(int rgb) {
        setColor(rgb);
    }

    /**
     * Own transform combined with those of the ancestors, or the one set by
     * {@link #setCompositeColorTransform}.
     */
    public float[] getCompositeColorTransform() {
        if (compositeColorTransform != null) {
            return compositeColorTransform;
        }
        float[] ct = colorTransform != null ? colorTransform.clone() : ColorTransformUtils.create();
        float[] out = ColorTransformUtils.create();
        for (DisplayObject p = parent; p != null; p = p.parent) {
            if (p.colorTransform != null) {
                ColorTransformUtils.concat(ct, p.colorTransform, out);
                ColorTransformUtils.copy(out, ct);
            }
        }
        return ct;
    }

    public void setCompositeColorTransform(float[] ct) {
        compositeColorTransform = ct;
    }

    /**
     * Told when the colour transform changed.
     */
    public void updateColorTransform() {
    }

    // geometry

    /**
     * Local to parent transform as a 3x3 row-major matrix {a, c, tx, b, d, ty, 0, 0, 1}.
     */
    float[] getLocalTransform() {
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        float a = cos * scaleX;
        float b = sin * scaleX;
        float c = -sin * scaleY;
        float d = cos * scaleY;
        float tx = x - (a * pivotX + c * pivotY);
        float ty = y - (b * pivotX + d * pivotY);
        return new float[]{a, c, tx, b, d, ty, 0, 0, 1};
    }

    /**
     * Local to stage (global) transform, same layout as {@link #getLocalTransform()}: index 2 is
     * the global x of the local origin, index 5 its y.
     */
    public float[] getWorldTransform() {
        float[] m = getLocalTransform();
        for (DisplayObject p = parent; p != null; p = p.parent) {
            m = multiply(p.getLocalTransform(), m);
        }
        return m;
    }

    private static float[] multiply(float[] l, float[] r) {
        return new float[]{
                l[0] * r[0] + l[1] * r[3], l[0] * r[1] + l[1] * r[4], l[0] * r[2] + l[1] * r[5] + l[2],
                l[3] * r[0] + l[4] * r[3], l[3] * r[1] + l[4] * r[4], l[3] * r[2] + l[4] * r[5] + l[5],
                0, 0, 1};
    }

    public FloatPoint localToGlobal(FloatPoint p, FloatPoint out) {
        float[] m = getWorldTransform();
        float px = p.x;
        float py = p.y;
        out.x = m[0] * px + m[1] * py + m[2];
        out.y = m[3] * px + m[4] * py + m[5];
        return out;
    }

    public FloatPoint localToGlobal(FloatPoint p) {
        return localToGlobal(p, new FloatPoint());
    }

    public FloatPoint globalToLocal(FloatPoint p, FloatPoint out) {
        float[] m = getWorldTransform();
        float det = m[0] * m[4] - m[1] * m[3];
        float px = p.x - m[2];
        float py = p.y - m[5];
        out.x = (m[4] * px - m[1] * py) / det;
        out.y = (m[0] * py - m[3] * px) / det;
        return out;
    }

    public FloatPoint globalToLocal(FloatPoint p) {
        return globalToLocal(p, new FloatPoint());
    }

    /**
     * A horizontal length in local units measured on the stage.
     */
    public float distanceLocalToGlobal(float d) {
        float[] m = getWorldTransform();
        return d * (float) Math.sqrt(m[0] * m[0] + m[3] * m[3]);
    }

    /**
     * Whether the local point hits this object: inside the hit rect when one is set, otherwise
     * inside its size.
     */
    public boolean hitTest(float localX, float localY) {
        float[] b = hitRect != null
                ? new float[]{hitRect.getX(), hitRect.getY(), hitRect.getX() + hitRect.getWidth(), hitRect.getY() + hitRect.getHeight()}
                : localBounds();
        return b != null && localX >= b[0] && localY >= b[1] && localX < b[2] && localY < b[3];
    }

    /**
     * What the object covers in its own coordinates (before its transform), or null when nothing.
     */
    public FloatRect getLocalBounds() {
        float[] b = localBounds();
        return b == null ? null : new FloatRect(b[0], b[1], b[2] - b[0], b[3] - b[1]);
    }

    /**
     * {minX, minY, maxX, maxY} of what the object covers in its own coordinates, null when
     * nothing.
     */
    float[] localBounds() {
        if (Float.isNaN(width) || Float.isNaN(height)) {
            return null;
        }
        return new float[]{0, 0, width, height};
    }

    // tree

    /**
     * Puts the object on a stage or takes it off (null), with its children.
     */
    public void setStage(Stage stage) {
        if (this.stage == stage) {
            return;
        }
        if (this.stage != null) {
            doStageRemoved();
            onRemovedFromStage.dispatch(null);
            this.stage = null;
        }
        if (stage != null) {
            this.stage = stage;
            doStageAdded();
            onAddedToStage.dispatch(null);
        }
        updateContentVisible();
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (parent != null) {
            parent.removeChild(this);
        }
        doDispose();
    }

    protected void doDispose() {
    }

    /**
     * Called after the object was added to a parent.
     */
    protected void doAdded() {
    }

    /**
     * Called after the object was removed from its parent.
     */
    protected void doRemoved() {
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    /**
     * Told when visibility or stage of this object or an ancestor changed (and, for playable
     * objects, play).
     */
    protected void updateContentVisible() {
    }
}
