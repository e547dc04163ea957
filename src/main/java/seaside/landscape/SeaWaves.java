/*
 * Rolls each child of waves_mc up and back on its own sine phase, ticked by the 30-tick ticker.
 * doAttach records each wave's base y and spreads the starting phases evenly round the circle, so
 * four waves start at 0, π/2, π and 3π/2. update runs on attach and on weather or light changes,
 * setting how far and how fast the waves roll from the wind and tinting them. Each tick advances
 * every phase, lifts the wave above its base y and fades it as it draws back.
 */
package seaside.landscape;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.math.MathUtils;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * The surf: every child of waves_mc is a wave that rolls up the beach and back, each out of step
 * with the others. The stronger the wind, the farther (2 to 10 vector units) and faster the
 * waves roll; foam is tinted as snow at the shore's distance.
 */
public class SeaWaves extends LandscapePart {
    private static final float DISTANCE = 250;
    private DisplayObject[] waves = new DisplayObject[0];
    private float[] baseY;
    private float[] phase;
    private float amplitude;
    private float speed;
    private final EventListener<Event> onTick = e -> tick(context.ticker30.deltaMs);

    public SeaWaves() {
        super("waves_mc");
    }

    @Override
    protected void doAttach() {
        DisplayObjectContainer content = (DisplayObjectContainer) dob;
        int n = content.getChildren().size();
        waves = new DisplayObject[n];
        baseY = new float[n];
        phase = new float[n];
        for (int i = 0; i < n; i++) {
            waves[i] = content.getChildAt(i);
            baseY[i] = waves[i].getY();
            phase[i] = (float) (2 * Math.PI * i / n);
        }
        update();
        context.ticker30.onTick.add(onTick);
    }

    @Override
    protected void doDetach() {
        context.ticker30.onTick.remove(onTick);
        // Restores every wave's y before dropping the array, so a later attach records clean base
        // positions.
        for (int i = 0; i < waves.length; i++) {
            waves[i].setY(baseY[i]);
        }
        waves = new DisplayObject[0];
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.weather || delta.light) {
            update();
        }
    }

    private void update() {
        float wind = Math.abs(context.getWindSpeed2d());
        // Wind 7.5 gives an amplitude of 6 vector units and a speed of 1 radian a second.
        amplitude = MathUtils.map(wind, 0, 15, 2, 10);
        speed = MathUtils.map(wind, 0, 15, 0.5f, 1.5f);
        for (DisplayObject wave : waves) {
            setDistanceColorTransform(wave, DISTANCE, "snow");
        }
    }

    private void tick(long ms) {
        if (!isPlay()) {
            return;
        }
        float vs = getVectorScale();
        for (int i = 0; i < waves.length; i++) {
            // speed is in radians per second; the phase wraps at 2π to keep the float small.
            phase[i] = (float) ((phase[i] + speed * ms / 1000f) % (2 * Math.PI));
            // Subtracted because screen y grows downward, so a positive sine moves the wave up the
            // beach.
            waves[i].setY(baseY[i] - amplitude * vs * (float) Math.sin(phase[i]));
            // Alpha runs from 0.2 at the bottom of the cycle to 1 at the top, so a wave is most
            // visible when it is farthest up.
            waves[i].setAlpha(0.6f + 0.4f * (float) Math.sin(phase[i]));
        }
    }
}
