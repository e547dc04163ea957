/*
 * Decorates a landscape spot whose look depends on the new-year monitor and the current day.
 * update() sets this part's visibility, adds or disposes an AngelPart child on holiday 2, and
 * shows or hides the "sweeper" child. It then calls updateLight(), which tints the sweeper and the
 * "base" child from the context. update() runs on attach, on day or full context changes, and on
 * the monitor's garland-visibility event. Light-only changes run just updateLight(). The event
 * listener is added on attach and removed on detach.
 */
package app.landscape.decor;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import core.lib.util.StringUtils;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class GarlandPart2 extends LandscapePart {
    private LandscapePart angelPart;

    private DisplayObject sweeper;

    /**
     * Kept in a field so that doDetach removes the same listener instance that doAttach added.
     */
    private EventListener<Event> onGarlandsVisibleChange = event -> onGarlandsVisibleChange(event);

    /**
     * Holds "angel" while an angel child is wanted and null otherwise, so the child is rebuilt
     * only when this key changes.
     */
    private String angelKey = null;

    public GarlandPart2(String name) {
        super(name);
    }

    /**
     * A container with a "snow" child gets a "snow" tint on that child and a "ground" tint on its
     * "body" child. Any other object is tinted "ground" as a whole.
     */
    private void updateObjectLight(DisplayObject object) {
        DisplayObject snow;
        if (object instanceof DisplayObjectContainer) {
            snow = ((DisplayObjectContainer) object).getChildByNameOrNull("snow");
        } else {
            snow = null;
        }
        if (snow != null) {
            float[] c = snow.requestColorTransform();
            this.context.findColorTransform(c, 225.0f, "snow");
            snow.applyColorTransform();
            object = ((DisplayObjectContainer) object).getChildByNameOrNull("body");
        }
        float[] c2 = object.requestColorTransform();
        this.context.findColorTransform(c2, 225.0f, "ground");
        object.applyColorTransform();
    }

    private void onGarlandsVisibleChange(Event e) {
        update();
    }

    private void update() {
        // This part is hidden exactly while the monitor says garlands are shown.
        this.dob.setVisible(!this.context.newYearMonitor.toShowGarlands());
        boolean showAngel = this.context.getDay().isHoliday(2);
        String key = null;
        if (showAngel) {
            key = "angel";
        }
        // Example: the day becomes holiday 2, so the key changes from null to "angel" and a new
        // AngelPart is added. The next day the key returns to null, so the old angel is disposed
        // and the field is cleared.
        if (!StringUtils.isEqual(this.angelKey, key)) {
            this.angelKey = key;
            AngelPart angel = null;
            if (StringUtils.isEqual(key, "angel")) {
                angel = new AngelPart("angel");
            }
            // The angel is either a fresh instance or null, so this test fails only when both
            // values are null.
            if (this.angelPart != angel) {
                if (this.angelPart != null) {
                    this.angelPart.dispose();
                }
                this.angelPart = angel;
                if (angel != null) {
                    add(angel);
                }
            }
        }
        // The "sweeper" child must exist, because it is used without a null check. It is hidden
        // while garlands show or an angel is present.
        DisplayObject sweeper = getContentContainer().getChildByNameOrNull("sweeper");
        if (this.context.newYearMonitor.toShowGarlands() || this.angelPart != null) {
            sweeper.setVisible(false);
        } else {
            sweeper.setVisible(true);
        }
        // The sweeper is cached because updateLight may run alone on a light-only change. update
        // must therefore have run before that, which doAttach ensures.
        this.sweeper = sweeper;
        updateLight();
    }

    private void updateLight() {
        // A hidden sweeper is left untinted.
        if (this.sweeper.isVisible()) {
            updateObjectLight(this.sweeper);
        }
        updateObjectLight(getContentContainer().getChildByNameOrNull("base"));
    }

    @Override
    protected void doAttach() {
        update();
        this.context.newYearMonitor.onGarlandsVisibleChange.add(this.onGarlandsVisibleChange);
    }

    @Override
    protected void doDetach() {
        this.context.newYearMonitor.onGarlandsVisibleChange.remove(this.onGarlandsVisibleChange);
    }

    @Override
    protected void doInit() {
        setDistance(270.0f);
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.day) {
            update();
        } else if (delta.light) {
            updateLight();
        }
    }
}
