/*
 * Checks the display tree. It covers child order, lookup by name and parent links, and how joining
 * a stage spreads stage-added and play callbacks down the tree. It also covers how hiding a parent
 * turns content play off below it, how re-parenting and dispose detach nodes, that layout runs
 * only at validation, and that a tap reaches the topmost interactive object under the pointer. Box
 * writes a line per overridden hook into the shared log, so each test asserts the exact order of
 * hooks.
 */
package rs.lib.mp.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import core.lib.display.interaction.TapListener;
import rs.lib.mp.gl.display.PlayableObject;
import rs.lib.pixi.GlTouchEvent;

@RunWith(RobolectricTestRunner.class)
public class DisplayTreeTest {
    private final ArrayList<String> log = new ArrayList<>();

    private class Box extends PlayableObject {
        Box(String name) {
            this.name = name;
        }

        @Override
        protected void doStageAdded() {
            log.add(name + " added");
        }

        @Override
        protected void doStageRemoved() {
            log.add(name + " removed");
        }

        @Override
        protected void doLayout() {
            log.add(name + " layout");
        }

        @Override
        protected void doContentPlay(boolean value) {
            log.add(name + " play " + value);
        }

        @Override
        protected void doBeforeChildrenDispose() {
            log.add(name + " before children");
        }

        @Override
        protected void doDispose() {
            log.add(name + " dispose");
        }
    }

    @Test
    public void childrenKeepTheirOrderStageAndDisposal() {
        Stage stage = new Stage(null);
        Box parent = new Box("parent");
        Box a = new Box("a");
        Box b = new Box("b");
        Box c = new Box("c");
        parent.addChild(a);
        parent.addChild(c);
        // Inserting at index 1 puts b between a and c.
        parent.addChildAt(b, 1);
        assertEquals(Arrays.asList(a, b, c), parent.getChildren());
        assertSame(b, parent.getChildByNameOrNull("b"));
        assertNull(parent.getChildByNameOrNull("d"));
        assertSame(parent, b.parent);

        // Each node reports added and then play true before its children do, walking the tree top
        // down in child order.
        stage.addChild(parent);
        assertSame(stage, c.getStage());
        assertEquals(Arrays.asList("parent added", "parent play true", "a added", "a play true",
                "b added", "b play true", "c added", "c play true"), log);

        log.clear();
        // Only the parent is hidden, yet every child reports play false and b is not content
        // visible, since content visibility also depends on ancestors.
        parent.setVisible(false);
        assertFalse(b.isContentVisible());
        assertEquals(Arrays.asList("parent play false", "a play false", "b play false", "c play false"), log);

        Box other = new Box("other");
        // Adding b to another parent takes it out of its old one. The new parent is not on a
        // stage, so b loses its stage.
        other.addChild(b);
        assertEquals(Arrays.asList(a, c), parent.getChildren());
        assertNull(b.getStage());

        log.clear();
        parent.dispose();
        // The parent's before-children hook runs first. Each remaining child then goes through
        // before children, removed and dispose in order, and the parent's own removed and dispose
        // come last. b, moved away, takes no part, and the parent leaves the stage.
        assertEquals(Arrays.asList("parent before children", "a before children", "a removed", "a dispose",
                "c before children", "c removed", "c dispose", "parent removed", "parent dispose"), log);
        assertTrue(a.isDisposed());
        assertTrue(stage.getChildren().isEmpty());
    }

    @Test
    public void invalidationLaysOutOnceAtValidation() {
        Stage stage = new Stage(null);
        Box box = new Box("box");
        // Invalidating and resizing off stage log no layout; it waits until the box is on a stage
        // and the stage validates.
        box.invalidate();
        box.setSize(10, 20);
        box.invalidate();
        assertTrue(log.isEmpty());
        stage.addChild(box);
        // Drops the added and play lines so that only layout lines are checked.
        log.clear();
        stage.validate();
        assertEquals(Arrays.asList("box layout"), log);
        // A validate with nothing invalid, and a setSize to the current size, both leave the log
        // at one layout.
        stage.validate();
        box.setSize(10, 20);
        stage.validate();
        assertEquals(Arrays.asList("box layout"), log);
    }

    @Test
    public void tapHitsTheTopInteractiveObjectUnderThePointer() {
        Stage stage = new Stage(null);
        DisplayObjectContainer layer = new DisplayObjectContainer();
        layer.setX(100);
        stage.addChild(layer);
        DisplayObject back = new DisplayObject();
        DisplayObject front = new DisplayObject();
        for (DisplayObject d : new DisplayObject[]{back, front}) {
            d.setSize(50, 50);
            d.setInteractive(true);
            layer.addChild(d);
        }
        front.setX(30);
        ArrayList<DisplayObject> taps = new ArrayList<>();
        TapListener backTaps = new TapListener();
        backTaps.attach(back, (TapListener.Handler) e -> taps.add(e.target));
        TapListener frontTaps = new TapListener();
        frontTaps.attach(front, (TapListener.Handler) e -> taps.add(e.target));

        // Layer x is stage x minus 100. At 140, layer x 40 is inside both back (0–50) and front
        // (30–80), and front, added later, is on top. At 110, layer x 10 hits only back. At 90,
        // layer x −10 hits nothing.
        touch(stage, 140, 10);
        touch(stage, 110, 10);
        touch(stage, 90, 10);
        assertEquals(Arrays.asList(front, back), taps);
        frontTaps.detach();
        touch(stage, 140, 10);
        // After front's listener is detached, a tap at 140 records nothing, and back does not get
        // it either.
        assertEquals(2, taps.size());
    }

    /**
     * Sends a down and an up at the same point and time, which the tap listener counts as one tap.
     */
    private static void touch(Stage stage, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            stage.processTouch(new GlTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0), t), t);
        }
    }
}
