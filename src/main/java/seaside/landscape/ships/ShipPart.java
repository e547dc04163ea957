package seaside.landscape.ships;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * Ships far out at sea (the children of ships_mc, each with a "body" and its "lights"): they
 * sail slowly along the horizon (SPEED vector units a second, coming back in at the other edge of
 * the land), lit at the part's parallax distance; in the dark their lights are on.
 */
public class ShipPart extends LandscapePart {
    private static final float SPEED = 2;
    private final EventListener<Event> onTick = e -> tick(context.ticker30.deltaMs);

    public ShipPart() {
        super("ships_mc");
    }

    @Override
    protected void doAttach() {
        updateLight();
        context.ticker30.onTick.add(onTick);
    }

    @Override
    protected void doDetach() {
        context.ticker30.onTick.remove(onTick);
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.light) {
            updateLight();
        }
    }

    private void updateLight() {
        boolean dark = context.light.isDarkForHuman();
        for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) {
            DisplayObjectContainer ship = (DisplayObjectContainer) child;
            DisplayObject body = ship.getChildByNameOrNull("body");
            if (body != null) {
                setDistanceColorTransform(body, getParallaxDistance());
            }
            DisplayObject lights = ship.getChildByNameOrNull("lights");
            if (lights != null) {
                lights.setVisible(dark);
                setDistanceColorTransform(lights, getParallaxDistance(), "light");
            }
        }
    }

    private void tick(long ms) {
        if (!isPlay()) {
            return;
        }
        float width = getView().land.getWidth();
        float dx = SPEED * getVectorScale() * ms / 1000f;
        for (DisplayObject ship : ((DisplayObjectContainer) dob).getChildren()) {
            float x = ship.getX() + dx;
            ship.setX(x > width ? x - width - ship.getWidth() : x);
        }
    }
}
