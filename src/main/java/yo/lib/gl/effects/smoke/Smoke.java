/*
 * Simulates smoke puffs in fixed 33 ms steps. Each tickTimer tick calls tick with the timer's
 * delay, which ages and moves every live puff, removes faded ones, then spawns as many new puffs
 * as the elapsed time covers. Puffs go into the given container, or into the smoke itself when
 * none is given. Each puff reads the public tuning fields on every step, so values set in doUpdate
 * also change puffs already in the air. saturate runs the same step loop at once.
 */
package yo.lib.gl.effects.smoke;

import java.util.ArrayList;

import kit.core.util.RandomUtils;
import rs.lib.mp.FloatRange;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

/**
 * A smoke emitter: while playing, each tick of {@link #tickTimer} spawns puffs (random frames)
 * at the origin every spawnIntervalRange ms. A puff rises, drifts with the wind
 * (currentWindSpeed x windPuffFactor), spreads by spreadRadius and grows by scaleSpeed a second;
 * its alpha rises to topAlpha in topAlphaPhaseMs, stays for fadeAlphaPhaseMs, then falls by
 * alphaSpeed a second until it is gone. Subclasses set these in {@link #doUpdate()}, which runs on
 * every temperature or wind change.
 */
public abstract class Smoke extends DisplayObjectContainer {
    private static final long TICK_MS = 33;
    /**
     * Rise per second; puffs move up because y decreases.
     */
    private static final float RISE_SPEED = 20;
    /**
     * Scales currentWindSpeed x windPuffFactor into horizontal drift per second.
     */
    private static final float WIND_SPEED = 4;

    public float currentWindSpeed;
    public float topAlpha = 1;
    public long topAlphaPhaseMs = 1000;
    public long fadeAlphaPhaseMs = 1000;
    public float alphaSpeed = 0.2f;
    public FloatRange startScaleRange = new FloatRange(0.1f, 0.1f);
    public float scaleSpeed = 0.05f;
    public float spreadRadius = 1;
    public FloatRange spawnIntervalRange = new FloatRange(500, 500);
    public float emitterDy;
    public float windPuffFactor = 1;
    public boolean rotationEnabled = true;
    public final Timer tickTimer = new Timer(TICK_MS);

    private final Sprite[] frames;
    private final DisplayObjectContainer container;
    private final ArrayList<Puff> puffs = new ArrayList<>();
    private final EventListener<Event> onTick = e -> tick(tickTimer.getDelay());
    /**
     * Stays NaN until setTemperature is first called.
     */
    private float temperature = Float.NaN;
    private float windSpeed;
    private boolean play;
    /**
     * Ms left until the next spawn; at zero or below, tick spawns, so a new or cleared smoke
     * spawns on its first step.
     */
    private float untilSpawn;

    protected Smoke(Sprite[] frames, DisplayObjectContainer container) {
        this.frames = frames;
        this.container = container == null ? this : container;
        tickTimer.onTick.add(onTick);
    }

    protected abstract void doUpdate();

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        doUpdate();
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
        // currentWindSpeed is the value puffs drift by; it is reset to the raw wind before
        // doUpdate runs.
        currentWindSpeed = windSpeed;
        doUpdate();
    }

    public boolean getPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
        tickTimer.setRunning(play);
    }

    public void clearPuffs() {
        for (Puff p : puffs) {
            container.removeChild(p.image);
        }
        puffs.clear();
        untilSpawn = 0;
    }

    /**
     * Fills the air with the puffs of a whole puff life, as if the smoke had been going on.
     */
    public void saturate() {
        // Life = fade-in + hold + fall, where the fall takes topAlpha / alphaSpeed seconds, and
        // alphaSpeed is floored at 0.01 so this stays finite. With the defaults: 1000 + 1000 +
        // 5000 = 7000 ms, which is 213 steps.
        float life = topAlphaPhaseMs + fadeAlphaPhaseMs + 1000 * topAlpha / Math.max(alphaSpeed, 0.01f);
        for (long t = 0; t < life; t += TICK_MS) {
            tick(TICK_MS);
        }
    }

    protected void tick(long ms) {
        // Walks backwards so that removing by index skips no puff.
        for (int i = puffs.size() - 1; i >= 0; i--) {
            Puff p = puffs.get(i);
            if (!p.move(ms)) {
                container.removeChild(p.image);
                puffs.remove(i);
            }
        }
        untilSpawn -= ms;
        // The loop lets one long step spawn several puffs. The interval is floored at 1 ms so the
        // loop ends. Example: untilSpawn 0 and an interval of 500 give one spawn and leave
        // untilSpawn at 500.
        while (untilSpawn <= 0) {
            spawn();
            untilSpawn += Math.max(1, RandomUtils.randomFloat(spawnIntervalRange));
        }
    }

    private void spawn() {
        // Without frames nothing spawns, but tick still counts untilSpawn down and up.
        if (frames == null || frames.length == 0) {
            return;
        }
        Puff p = new Puff(new ImageObject(frames[RandomUtils.randomInt(0, frames.length - 1)]));
        p.image.setScale(RandomUtils.randomFloat(startScaleRange));
        p.image.setY(emitterDy);
        // Starts invisible; move fades it in.
        p.image.setAlpha(0);
        if (rotationEnabled) {
            p.image.setRotation(RandomUtils.randomFloat(0, (float) (2 * Math.PI)));
        }
        p.vx = RandomUtils.randomFloat(-spreadRadius, spreadRadius);
        container.addChild(p.image);
        puffs.add(p);
    }

    @Override
    public void dispose() {
        tickTimer.onTick.remove(onTick);
        tickTimer.dispose();
        clearPuffs();
        super.dispose();
    }

    private class Puff {
        final ImageObject image;
        float vx;
        long age;

        Puff(ImageObject image) {
            this.image = image;
        }

        /**
         * False when the puff has faded away.
         */
        boolean move(long ms) {
            age += ms;
            float s = ms / 1000f;
            image.setX(image.getX() + (vx + currentWindSpeed * windPuffFactor * WIND_SPEED) * s);
            image.setY(image.getY() - RISE_SPEED * s);
            image.setScale(image.getScaleX() + scaleSpeed * s);
            float alpha;
            if (age < topAlphaPhaseMs) {
                // Fade-in: at age 250 of 1000 ms with topAlpha 1, alpha is 0.25.
                alpha = topAlpha * age / topAlphaPhaseMs;
            } else if (age < topAlphaPhaseMs + fadeAlphaPhaseMs) {
                alpha = topAlpha;
            } else {
                // Fall: with the defaults, age 3000 gives 1 - 0.2 * 1 = 0.8, and alpha reaches 0
                // at age 7000.
                alpha = topAlpha - alphaSpeed * (age - topAlphaPhaseMs - fadeAlphaPhaseMs) / 1000f;
            }
            image.setAlpha(Math.max(0, alpha));
            // A topAlpha of 0 drops each puff on its first step.
            return alpha > 0;
        }
    }
}
