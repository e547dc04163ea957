/*
 * Shows a shaped clip over one cumulus cloud for a limited time and crossfades between the clip
 * and the cloud's own image. A timer started in the constructor calls tick about 15 times a
 * second; each tick measures the time since construction, lets updateLight set the alphas, then
 * scales, sways and bobs the clip around its centre. When the fade-out ends the object disposes
 * itself, and doDispose stops the timer and clears the cloud's link back to it so the cloud can
 * take a new one.
 */
package yo.lib.gl.stage.sky.clouds.classicCloudField;

import rs.lib.mp.Log;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.ClipSet;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.math.MathUtils;
import rs.lib.mp.time.Timer;

public final class AmelieCloud extends DisplayObjectContainer {
    /**
     * Created once and applied to the clip only while it is fully shown, between fade-in and
     * fade-out.
     */
    private final float[] colorTransform;
    private final ClipSet clipSet;
    /**
     * Together with height, the unscaled size of the clip, used as pivot, position and scale
     * reference in tick.
     */
    private final float width;
    private final float height;
    /**
     * Sway amplitude in degrees.
     */
    private float angleAmplitude;
    /**
     * Counted from startMs, so it includes the 2000 ms fade-in; the 2000 ms fade-out starts after
     * it.
     */
    private final float lifeIntervalMs;
    private final ClassicCumulusCloud cloud;
    private boolean flipX;
    private boolean flipY;
    private long startMs;
    /**
     * Elapsed milliseconds since startMs, refreshed on every tick; -1 until the first tick.
     */
    private long ms;
    private final Timer playTimer;
    private final EventListener<Event> playTick;

    public AmelieCloud(ClassicCumulusCloud classicCumulusCloud, ClipSet clipSet) {
        super();
        this.colorTransform = ColorTransformUtils.create();
        this.lifeIntervalMs = 30000L;
        // A period of 66.67 ms gives about 15 ticks per second.
        this.playTimer = new Timer((long) 66.666664F);
        this.ms = -1;
        this.playTick = new EventListener<Event>() {
            @Override
            public void onEvent(Event e) {
                AmelieCloud.this.tick();
            }
        };

        this.playTimer.onTick.add(this.playTick);
        this.cloud = classicCumulusCloud;
        this.clipSet = clipSet;
        addChild(clipSet);
        // Dividing by the current scale gives the clip's own size.
        this.width = clipSet.getWidth() / clipSet.getScaleX();
        this.height = clipSet.getHeight() / clipSet.getScaleY();
        float speed = classicCumulusCloud.getSpeed();
        // Speeds below 40, negative ones included, are raised to 40, so the sway is at least 2
        // degrees; a speed of 100 gives 5 degrees.
        this.angleAmplitude = ((float) (speed < 40 ? 40 : speed)) / 20.0f;
        this.playTimer.start();
        this.startMs = System.currentTimeMillis();
    }

    // Scales the clip to the cloud image and lets it sway and bob over time
    private final void tick() {
        // The timer may still fire after disposal, so a disposed cloud ignores the tick.
        if (isDisposed()) {
            return;
        }
        ms = System.currentTimeMillis() - startMs;
        // Runs before the transform is updated, and may dispose this object once the fade-out has
        // ended.
        updateLight();
        ImageObject imageObject = this.cloud.image;
        float signY = (float) 1;
        float signX = this.flipX ? -signY : signY;
        if (this.flipY) {
            signY = -signY;
        }
        float time = (float) this.ms;
        float imageHeight = imageObject.getHeight();
        float clipHeight = this.height;
        // Matches the clip height to the cloud image height, e.g. image 120 over clip 60 gives 2;
        // the signs then mirror it.
        float scale = imageHeight / clipHeight;
        setScaleX(signX * scale);
        setScaleY(scale * signY);
        // Pivot and position both sit at the centre, so rotation and bob happen about the clip
        // centre without shifting it.
        setPivotX(this.width / 2);
        setPivotY(this.height / 2);
        float centerX = this.width / 2;
        float centerY = this.height / 2;
        double amplitude = (double) this.angleAmplitude;
        // sin(t/1000) repeats about every 6.28 s; the angle is turned from degrees to radians for
        // setRotation.
        double sin = Math.sin((double) (time / 1000.0f));
        float angle = (float) (amplitude * sin);
        double angleDegrees = (double) angle;
        setRotation((float) ((angleDegrees * Math.PI) / ((double) 180)));
        double bobAmplitude = 2;
        // A 2 px vertical bob at twice the sway frequency, repeating about every 3.14 s.
        double bobSin = Math.sin((double) ((time * 2.0f) / 1000.0f));
        float bob = (float) (bobAmplitude * bobSin);
        setX(centerX);
        setY(centerY + bob);
    }

    @Override
    protected void doDispose() {
        this.playTimer.stop();
        this.playTimer.onTick.remove(this.playTick);
        // With the link cleared, the cloud again counts as free for spawning.
        this.cloud.setAmelieCloud(null);
    }

    public final ClipSet getClipSet() {
        return this.clipSet;
    }

    public final void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public final void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    // Fades the clip in, keeps it for the life interval, then fades it out and disposes it
    public final void updateLight() {
        long elapsedMs = this.ms;
        // At 500 ms the clip alpha is 0.25 and the cloud image alpha is 0.75.
        if (elapsedMs < 2000L) {
            this.clipSet.setVisible(true);
            float fadeIn = MathUtils.map((float) this.ms, 0.0f, 2000L, 0.0f, 1.0f);
            this.clipSet.setAlpha(fadeIn);
            this.cloud.image.setAlpha(1 - fadeIn);
            return;
        }
        float lifeInterval = this.lifeIntervalMs;
        // At 31000 ms fadeMs is 1000, so the clip and the image each have alpha 0.5.
        if (((float) elapsedMs) > lifeInterval) {
            float fadeMs = ((float) elapsedMs) - lifeInterval;
            float fadeDuration = 2000L;
            if (fadeMs < fadeDuration) {
                float fadeOut = MathUtils.map(fadeMs, 0.0f, fadeDuration, 0.0f, 1.0f);
                this.clipSet.setAlpha(1 - fadeOut);
                this.cloud.image.setAlpha(fadeOut);
                return;
            }
            // The cloud image is restored to full alpha before this object is disposed, once.
            this.cloud.image.setAlpha(1.0f);
            Log.instance.debug("disposed", isDisposed());
            if (!isDisposed()) {
                dispose();
                return;
            }
            return;
        }
        this.clipSet.setColorTransform(this.colorTransform);
        this.cloud.image.setAlpha(0.0f);
    }
}
