/*
 * Keeps an ordered child list and passes stage changes, visibility and alpha notices, bounds, hit
 * tests and disposal down through it. Adding a child takes it from any former parent, then hands
 * it this container's stage, so a subtree joins or leaves a stage in one step. Bounds and hit
 * tests map between a child's coordinates and the container's through that child's local
 * transform. Disposal runs a hook, disposes every child, then the container itself.
 */
package rs.lib.mp.display;

import java.util.ArrayList;
import java.util.List;

/**
 * A display object with children, drawn in list order (the last on top). Children share the
 * container's stage; disposing the container disposes them.
 */
public class DisplayObjectContainer extends DisplayObject {
    private final ArrayList<DisplayObject> children = new ArrayList<>();
    private ClipRect clipRect;

    public List<DisplayObject> getChildren() {
        return children;
    }

    public DisplayObject getChildAt(int index) {
        return children.get(index);
    }

    /**
     * The first direct child with the name, or null.
     */
    public DisplayObject getChildByNameOrNull(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    /**
     * Inserts the child at the index (taking it from its former parent first).
     */
    public void addChildAt(DisplayObject child, int index) {
        // Removal comes first so a child is never listed by two parents; re-adding to this same
        // container shifts the indices after its old slot.
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        // An index past the end is clamped, so it appends.
        children.add(Math.min(index, children.size()), child);
        child.parent = this;
        child.doAdded();
        // Off a stage, the child still gets a visibility notice, because its new ancestors may be
        // hidden.
        if (getStage() != null) {
            child.setStage(getStage());
        } else {
            child.updateContentVisible();
        }
    }

    public void removeChild(DisplayObject child) {
        // A child that is not in the list is left untouched.
        if (!children.remove(child)) {
            return;
        }
        // The parent link is cleared before the stage notices, and doRemoved runs last.
        child.parent = null;
        child.setStage(null);
        child.doRemoved();
    }

    public void removeChildren() {
        // Going backwards keeps the remaining indices valid while the list shrinks.
        for (int i = children.size() - 1; i >= 0; i--) {
            removeChild(children.get(i));
        }
    }

    public ClipRect getClipRect() {
        return clipRect;
    }

    /**
     * Limits drawing of the children to the rectangle (null: no limit).
     */
    public void setClipRect(ClipRect clipRect) {
        this.clipRect = clipRect;
    }

    @Override
    public void setStage(Stage stage) {
        // This object's own stage hooks run before its children's.
        super.setStage(stage);
        // Iterating a copy lets stage hooks add or remove children without breaking the loop.
        for (DisplayObject child : children.toArray(new DisplayObject[0])) {
            child.setStage(stage);
        }
    }

    @Override
    protected void updateContentVisible() {
        for (DisplayObject child : children.toArray(new DisplayObject[0])) {
            child.updateContentVisible();
        }
    }

    @Override
    public void invalidateWorldAlpha() {
        for (DisplayObject child : children) {
            child.invalidateWorldAlpha();
        }
    }

    /**
     * The set width, or else the width of the children's bounds.
     */
    @Override
    public float getWidth() {
        // NaN means unset; with no bounded children the result is 0.
        if (!Float.isNaN(width)) {
            return width;
        }
        float[] b = localBounds();
        return b == null ? 0 : (b[2] - b[0]);
    }

    @Override
    public float getHeight() {
        if (!Float.isNaN(height)) {
            return height;
        }
        float[] b = localBounds();
        return b == null ? 0 : (b[3] - b[1]);
    }

    @Override
    float[] localBounds() {
        // Each child's box is transformed corner by corner and merged, so a rotated child yields
        // the axis-aligned box around its rotated corners. Example: a child at x 10, scale 2,
        // width 20 spans 10 to 50.
        float[] acc = null;
        for (DisplayObject child : children) {
            float[] b = child.localBounds();
            if (b == null) {
                continue;
            }
            float[] m = child.getLocalTransform();
            float[] xs = {b[0], b[2], b[2], b[0]};
            float[] ys = {b[1], b[1], b[3], b[3]};
            for (int i = 0; i < 4; i++) {
                float px = m[0] * xs[i] + m[1] * ys[i] + m[2];
                float py = m[3] * xs[i] + m[4] * ys[i] + m[5];
                if (acc == null) {
                    acc = new float[]{px, py, px, py};
                } else {
                    acc[0] = Math.min(acc[0], px);
                    acc[1] = Math.min(acc[1], py);
                    acc[2] = Math.max(acc[2], px);
                    acc[3] = Math.max(acc[3], py);
                }
            }
        }
        return acc;
    }

    /**
     * Hit when a child is hit (or the hit rect, when set).
     */
    @Override
    public boolean hitTest(float localX, float localY) {
        if (getHitRect() != null) {
            return super.hitTest(localX, localY);
        }
        FloatPoint p = new FloatPoint();
        for (DisplayObject child : children) {
            if (!child.isVisible()) {
                continue;
            }
            // Inverts the child's local transform to bring the point into its coordinates; with x
            // 10 and scale 2, local x 30 becomes 10.
            float[] m = child.getLocalTransform();
            float det = m[0] * m[4] - m[1] * m[3];
            float px = localX - m[2];
            float py = localY - m[5];
            p.x = (m[4] * px - m[1] * py) / det;
            p.y = (m[0] * py - m[3] * px) / det;
            if (child.hitTest(p.x, p.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disposes the children after {@link #doBeforeChildrenDispose()}, then itself.
     */
    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        doBeforeChildrenDispose();
        // A copy is needed because each child's dispose removes it from this list.
        for (DisplayObject child : children.toArray(new DisplayObject[0])) {
            child.dispose();
        }
        super.dispose();
    }

    protected void doBeforeChildrenDispose() {
    }
}
