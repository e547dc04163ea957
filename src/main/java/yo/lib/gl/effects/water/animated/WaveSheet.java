package yo.lib.gl.effects.water.animated;

import app.texture.Texture;
import rs.lib.mp.display.DisplayObject;

/**
 * Waves of the wave texture drawn in perspective on a water plane: from the front depth frontZ
 * (frontScreenWidth wide, at the sheet's x) to the back depth backZ, seen from eyeY over the
 * plane with the focal length. Each wave rises and falls over periodMs and drifts by
 * waveShiftXDiameter; density is waves per square pixel of the sheet, amplitude their height
 * factor. The sheet's colour is {@link #ctVector}, applied by {@link #ctVectorUpdated()}. Only
 * the drawing (on the GPU) is left to the renderer; {@link #tick} advances the wave phase.
 */
public class WaveSheet extends DisplayObject {
    public float periodMs = 1000;
    public float waveShiftXDiameter;
    public final float[] ctVector = requestColorTransform();
    private final Texture texture;
    private float waveIdentityScale = 1;
    private float focalLength = 1;
    private float eyeY;
    private float frontScreenWidth;
    private float frontZ = 1;
    private float backZ = 1;
    private float density;
    private float amplitude = 1;
    /**
     * How far the waves are through their rise and fall, 0..1 (read by the drawing).
     */
    private float phase;

    public WaveSheet(Texture texture) {
        this.texture = texture;
    }

    public void ctVectorUpdated() {
        applyColorTransform();
    }

    public float getWaveIdentityScale() {
        return waveIdentityScale;
    }

    public void setWaveIdentityScale(float value) {
        waveIdentityScale = value;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(float value) {
        focalLength = value;
        updateSize();
    }

    public float getEyeY() {
        return eyeY;
    }

    public void setEyeY(float value) {
        eyeY = value;
        updateSize();
    }

    public void setFrontScreenWidth(float value) {
        frontScreenWidth = value;
        updateSize();
    }

    public float getFrontZ() {
        return frontZ;
    }

    public void setFrontZ(float value) {
        frontZ = value;
        updateSize();
    }

    public float getBackZ() {
        return backZ;
    }

    public void setBackZ(float value) {
        backZ = value;
        updateSize();
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float value) {
        density = value;
    }

    public void setAmplitude(float value) {
        amplitude = value;
    }

    public void tick(long ms) {
        if (periodMs > 0) {
            phase = (phase + ms / periodMs) % 1;
        }
    }

    /**
     * The sheet spans the plane between the back and the front depth: screen y below the horizon
     * is eyeY * focalLength / z, and the width grows with nearness.
     */
    private void updateSize() {
        float front = eyeY * focalLength / frontZ;
        float back = eyeY * focalLength / backZ;
        setSize(frontScreenWidth, Math.abs(front - back));
    }
}
