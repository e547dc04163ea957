/*
 * Landscape part that owns a Clock built over its content container, creating it on attach and
 * disposing it on detach. It forwards the play state to the clock and recolours the face and hands
 * for the current light. Context changes choose between a full refresh and a colour-only refresh.
 */
package yo.lib.gl.town.clock;

import core.graphics.color.ColorTransformSource;
import engine.core.display.interaction.HitRectFactory;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class ClockPart extends LandscapePart {
    private Clock myClock;

    public ClockPart(String id, float distance) {
        super(id);
        setDistance(distance);
    }

    private void update() {
        myClock.update();
        updateLight();
    }

    private void updateLight() {
        boolean isAtNight = context.light.isDarkForHuman();
        DisplayObjectContainer c = getContentContainer();
        // Both arrays come from ColorTransformSource and are filled in place by the context for
        // this part's distance, one plain and one with the "light" variant.
        float[] cm = ColorTransformSource.instance.get().getTransform();
        context.findColorTransform(cm, getDistance());
        float[] lightCm = ColorTransformSource.instance.get().getLightTransform();
        context.findColorTransform(lightCm, getDistance(), "light");
        DisplayObject face = c.getChildByNameOrNull("face");
        DisplayObject hour = c.getChildByNameOrNull("hour_handle");
        DisplayObject minute = c.getChildByNameOrNull("minute_handle");

        // Only the face switches to the light transform when it is dark for humans; both hands
        // always use the plain transform.
        face.setColorTransform(!isAtNight ? cm : lightCm);
        hour.setColorTransform(cm);
        minute.setColorTransform(cm);
    }

    @Override
    protected void doAttach() {
        DisplayObjectContainer c = getContentContainer();

        // Clock makes the container interactive for taps, so a hit rect is built from the
        // container when none exists.
        if (c.getHitRect() == null) {
            c.setHitRect(HitRectFactory.INSTANCE.create(c));
        }

        myClock = new Clock(landscape, c);
        myClock.setPlay(isPlay());
        update();
    }

    @Override
    protected void doDetach() {
        myClock.dispose();
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta d) {
        // A full change or a moment change refreshes both the hands and the colours; a light-only
        // change just recolours.
        if (d.all || !(d.momentModelDelta == null)) {
            update();
            return;
        }

        if (d.light) {
            updateLight();
        }
    }

    @Override
    protected void doPlay(boolean play) {
        myClock.setPlay(play);
    }
}
