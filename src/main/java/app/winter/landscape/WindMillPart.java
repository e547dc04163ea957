/*
 * Spins the windmill wheel at a speed derived from the wind, tints it for the current light and
 * adds a static house child part. doAttach subscribes to ticker30, finds the wheel and computes
 * speed and tint. Each tick advances the rotation by speed times elapsed seconds, and doDetach
 * unsubscribes and drops the wheel.
 */
package app.winter.landscape;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import kit.core.color.ColorSheetUtils;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

public class WindMillPart extends LandscapePart {
    /**
     * Kept in a field so the same listener can be removed from ticker30 in doDetach.
     */
    private EventListener<Event> rotationListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            WindMillPart.this.handleTicker(e);
        }
    };
    private DisplayObject wheelSprite;
    private float houseDistance = 0;
    private float rotationSpeed = 0;

    private float[] windColorTransform = ColorTransformUtils.create();

    public WindMillPart(String name, float houseDistance) {
        super(name);
        this.houseDistance = houseDistance;

        // The house is created with the same distance that updateLight uses for the wheel's color
        // lookup.
        StaticObjectPart swampHouse = new StaticObjectPart("house", houseDistance);
        add(swampHouse);
    }

    private void handleTicker(Event e) {
        // Tick time converted to seconds, e.g. 33 ms at 0.436 rad/s turns the wheel about 0.0144
        // rad.
        float dt = this.getContext().ticker30.deltaMs / 1000.0F;
        float deltaR = this.rotationSpeed * dt;
        this.wheelSprite.setRotation(this.wheelSprite.getRotation() + deltaR);
    }

    // Wheel speed in radians per second grows with the square of the wind speed
    private void update() {
        float windSpeed = this.context.getWindSpeed2d();

        // Squaring drops the sign, which is restored below; e.g. speed 5 gives 25, converted to
        // about 0.436, and speed -5 gives -0.436.
        float v = windSpeed;
        v *= v;

        this.rotationSpeed = (float)((double)v * Math.PI / 180.0D);
        if (windSpeed < 0.0F) {
            this.rotationSpeed = -this.rotationSpeed;
        }

        this.updateLight();
    }

    private void updateLight() {
        this.context.findColorTransform(this.windColorTransform, this.houseDistance);
        ColorSheetUtils.applyColorTransform(this.wheelSprite, this.windColorTransform);
    }

    protected void doAttach() {
        this.getContext().ticker30.onTick.add(this.rotationListener);
        // The wheel child must exist, because updateLight and each tick use it directly.
        this.wheelSprite = this.getContentContainer().getChildByNameOrNull("wheel");
        this.update();
    }

    protected void doDetach() {
        this.getContext().ticker30.onTick.remove(this.rotationListener);
        this.wheelSprite = null;
    }

    protected void doLandscapeContextChange(LandscapeContextDelta d) {
        // Full or weather changes recompute both speed and tint; a light-only change retints
        // without touching the speed.
        if (!d.all && !d.weather) {
            if (d.light) {
                this.updateLight();
            }

        } else {
            this.update();
        }
    }

}
