/*
 * Switches a heart decoration between lit and unlit children according to landscape darkness.
 * attach looks up the children named light_on, light_off and glow and subscribes to context
 * changes, and detach unsubscribes. On each change, the visible parts are tinted with the
 * context's light colour transform for this heart's distance.
 */
package yo.lib.gl.effects.valentine;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.context.LandscapeContext;

public class ValentineHeart {
    public DisplayObjectContainer container;

    private LandscapeContext landscapeContext;
    private float myDistance;
    private DisplayObject myOn;
    private DisplayObject myOff;
    private DisplayObject myGlow;

    /**
     * distance selects the colour transform depth passed to findColorTransform.
     */
    public ValentineHeart(LandscapeContext landscapeContext, float distance) {
        this.landscapeContext = landscapeContext;
        myDistance = distance;
    }

    /**
     * The named children are looked up only here, so the container must already hold them; the
     * listener uses all three without checking them.
     */
    public void attach(DisplayObjectContainer c) {
        container = c;
        myOn = container.getChildByNameOrNull("light_on");
        myOff = container.getChildByNameOrNull("light_off");
        myGlow = container.getChildByNameOrNull("glow");

        landscapeContext.onChange.add(onLandscapeContextChange);
    }

    public void detach() {
        landscapeContext.onChange.remove(onLandscapeContextChange);
        container = null;
    }

    private EventListener onLandscapeContextChange = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            // At night, the on and glow children are shown and off is hidden; by day, the reverse.
            boolean isNight = landscapeContext.light.isDarkForHuman();
            myOn.setVisible(isNight);
            myGlow.setVisible(isNight);
            myOff.setVisible(!isNight);
            if(isNight) {
                // The glow reuses the same transform array as the on child, so both get an
                // identical tint.
                float[] tff = myOn.requestColorTransform();
                landscapeContext.findColorTransform(tff, myDistance, "light");
                myOn.setColorTransform(tff);
                myOn.applyColorTransform();

                myGlow.setColorTransform(tff);
                myGlow.applyColorTransform();
            }
            else{
                float[] tff = myOff.requestColorTransform();
                landscapeContext.findColorTransform(tff, myDistance, "light");
                myOff.setColorTransform(tff);
                myOff.applyColorTransform();
            }
        }
    };
}
