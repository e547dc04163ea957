/*
 * Bobs every child of seaBirds_mc up and down on a sine wave driven by the 30-tick ticker, each
 * bird one radian out of step with the one before. doAttach records each bird's starting y, which
 * the wave is added to and which doDetach puts back. update runs on attach and on weather or light
 * changes: it sets the bob height from the wind and tints the birds for their distance.
 */
package seaside.landscape;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * Gulls resting on the water (the children of seaBirds_mc): they rise and fall with the swell,
 * more with more wind, and are lit at their distance.
 */
public class SeaBirds extends LandscapePart {
    private static final float DISTANCE = 400;
    private DisplayObject[] birds = new DisplayObject[0];
    private float[] baseY;
    private float phase;
    private float amplitude;
    private final EventListener<Event> onTick = e -> tick(context.ticker30.deltaMs);

    public SeaBirds() {
        super("seaBirds_mc");
    }

    @Override
    protected void doAttach() {
        DisplayObjectContainer content = (DisplayObjectContainer) dob;
        int n = content.getChildren().size();
        birds = new DisplayObject[n];
        baseY = new float[n];
        for (int i = 0; i < n; i++) {
            birds[i] = content.getChildAt(i);
            baseY[i] = birds[i].getY();
        }
        update();
        context.ticker30.onTick.add(onTick);
    }

    @Override
    protected void doDetach() {
        context.ticker30.onTick.remove(onTick);
        for (int i = 0; i < birds.length; i++) {
            birds[i].setY(baseY[i]);
        }
        // Positions are restored before the array is dropped, so a later attach records clean base
        // positions.
        birds = new DisplayObject[0];
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.weather || delta.light) {
            update();
        }
    }

    private void update() {
        // Bob height in vector units runs from 1 in calm air to 4 at wind 15 or more; wind 10
        // gives 1 + 10/5 = 3.
        amplitude = 1 + Math.min(15, Math.abs(context.getWindSpeed2d())) / 5;
        for (DisplayObject bird : birds) {
            setDistanceColorTransform(bird, DISTANCE);
        }
    }

    private void tick(long ms) {
        // While not playing, birds stay put and the phase does not advance.
        if (!isPlay()) {
            return;
        }
        // The phase advances one radian a second and wraps at 2π, so the float stays small.
        phase = (float) ((phase + ms / 1000f) % (2 * Math.PI));
        float vs = getVectorScale();
        for (int i = 0; i < birds.length; i++) {
            // Adding i offsets each bird by one radian, so neighbours never rise together.
            birds[i].setY(baseY[i] + amplitude * vs * (float) Math.sin(phase + i));
        }
    }
}
