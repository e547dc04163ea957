/*
 * Tints a landscape part according to whether the light of the LightModel's owner is on. When the
 * light is on, the body and any "snow" child take the context's "light" transform. When it is off,
 * the body takes the plain transform and the snow takes the "snow" transform, all for distance
 * 225. The light's onSwitch event triggers a retint; it is subscribed on attach and unsubscribed
 * on detach. Full or light-only context changes also trigger a retint.
 */
package app.landscape.decor;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import app.landscape.decor.model.LightModel;

import core.graphics.color.ColorTransformSource;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class LightPart extends LandscapePart {
    private LightModel lightModel;

    private EventListener<Event> onLightSwitch = event -> onLightSwitch(event);

    public LightPart(String name, LightModel lightModel) {
        super(name);
        this.lightModel = lightModel;
    }

    private void onLightSwitch(Event e) {
        update();
    }

    private void update() {
        updateLight();
    }

    /**
     * Both transforms are fetched from ColorTransformSource and filled by the context before the
     * on/off state is checked. Unlike sibling parts, this method assigns the arrays with
     * setColorTransform instead of request/apply.
     */
    private void updateLight() {
        boolean isLightOn = this.lightModel.getLightOwner().light.on;
        float[] body = ColorTransformSource.instance.get().getTransform();
        float[] light = ColorTransformSource.instance.get().getLightTransform();
        this.context.findColorTransform(body, 225.0f);
        this.context.findColorTransform(light, 225.0f, "light");
        DisplayObject target = this.dob;
        // The target becomes the "body" child only when the content is a container that has a
        // "snow" child. Otherwise the whole display object is tinted.
        if (target instanceof DisplayObjectContainer) {
            DisplayObject snow = getContentContainer().getChildByNameOrNull("snow");
            if (snow != null) {
                if (isLightOn) {
                    snow.setColorTransform(light);
                } else {
                    float[] c = ColorTransformSource.instance.get().getSnowTransform();
                    this.context.findColorTransform(c, 225.0f, "snow");
                    snow.setColorTransform(c);
                }
                target = getContentContainer().getChildByNameOrNull("body");
            }
        }
        if (isLightOn) {
            target.setColorTransform(light);
        } else {
            target.setColorTransform(body);
        }
    }

    @Override
    protected void doAttach() {
        // The listener is subscribed before the first tint, and the same field instance is what
        // doDetach removes.
        this.lightModel.getLightOwner().light.onSwitch.add(this.onLightSwitch);
        update();
    }

    @Override
    protected void doDetach() {
        this.lightModel.getLightOwner().light.onSwitch.remove(this.onLightSwitch);
    }

    @Override
    protected void doInit() {
        setDistance(225.0f);
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        // Full and light-only changes lead to the same retint, because update only calls
        // updateLight.
        if (delta.all) {
            update();
        } else if (delta.light) {
            updateLight();
        }
    }
}
