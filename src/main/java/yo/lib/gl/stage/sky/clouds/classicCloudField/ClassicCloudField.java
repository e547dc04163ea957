package yo.lib.gl.stage.sky.clouds.classicCloudField;

import java.util.ArrayList;

import rs.lib.mp.FloatRange;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureAtlas;
import rs.lib.mp.gl.display.PlayableObject;

/**
 * A field of cumulus clouds over its width. The density (the clouds' summed width over the field
 * width) and the horizon gap (pixels kept free above the bottom) go from the current values to the
 * next ones with the transition phase; apply() then adds clouds up to the density or removes those
 * above it (a cloud stays while the others alone would fall short). A cloud at
 * distance z is scaled by scale * zOfScale / z, sits lower the farther it is, and drifts with the
 * field speed times its scale, wrapping round the field.
 */
public class ClassicCloudField extends PlayableObject {
    public final AmelieClouds amelieClouds = new AmelieClouds(this);
    private final Sprite[] sprites;
    private final ArrayList<ClassicCumulusCloud> clouds = new ArrayList<>();
    private final float[] colorTransform = ColorTransformUtils.create();
    private float scaleAtZ = 1;
    private float zOfScale = 1;
    private FloatRange zRange = new FloatRange(1, 1);
    private float horizonGap;
    private float density;
    private float nextHorizonGap;
    private float nextDensity;
    private float transitionPhase;
    private float speed;
    private long lastTickMs = -1;

    public ClassicCloudField(TextureAtlas atlas, String textureNamePrefix, int textureCount) {
        sprites = new Sprite[textureCount];
        for (int i = 0; i < textureCount; i++) {
            sprites[i] = atlas.getTexture(textureNamePrefix + (i + 1));
        }
    }

    public void coupleScaleAndZ(float scale, float z) {
        scaleAtZ = scale;
        zOfScale = z;
    }

    public void setZRange(FloatRange range) {
        zRange = range;
    }

    public void setHorizonGap(float value) {
        horizonGap = value;
    }

    public void setDensity(float value) {
        density = value;
    }

    public void setNextHorizonGap(float value) {
        nextHorizonGap = value;
    }

    public void setNextDensity(float value) {
        nextDensity = value;
    }

    public void setTransitionPhase(float value) {
        transitionPhase = value;
    }

    public void apply() {
        invalidate();
        validate();
    }

    public void setSpeed(float value) {
        speed = value;
        for (ClassicCumulusCloud cloud : clouds) {
            cloud.speed = speed * scaleAtZ * zOfScale / cloud.z;
        }
    }

    public ArrayList<ClassicCumulusCloud> getClouds() {
        return clouds;
    }

    /**
     * The colour transform given to every cloud on invalidateColorTransform().
     */
    public float[] getColorTransformVector() {
        return colorTransform;
    }

    public void invalidateColorTransform() {
        for (ClassicCumulusCloud cloud : clouds) {
            cloud.image.setColorTransform(colorTransform);
        }
    }

    /**
     * Moves the clouds by the time since the last tick (ms), while playing.
     */
    public void tick(long ms) {
        long dt = lastTickMs < 0 ? 0 : ms - lastTickMs;
        lastTickMs = ms;
        if (!isContentPlay()) {
            return;
        }
        float w = getWidth();
        for (ClassicCumulusCloud cloud : clouds) {
            float x = cloud.getX() + cloud.speed * dt / 1000f;
            float cw = cloud.image.getWidth();
            if (x > w) {
                x -= w + cw;
            } else if (x < -cw) {
                x += w + cw;
            }
            cloud.setX(x);
        }
    }

    @Override
    protected void doLayout() {
        float w = getWidth();
        float h = getHeight();
        if (!(w > 0) || !(h > 0)) {
            return;
        }
        float gap = horizonGap + (nextHorizonGap - horizonGap) * transitionPhase;
        float wanted = (density + (nextDensity - density) * transitionPhase) * w;
        float sum = 0;
        for (ClassicCumulusCloud cloud : clouds) {
            sum += cloud.image.getWidth();
        }
        while (!clouds.isEmpty()) {
            ClassicCumulusCloud cloud = clouds.get((int) (Math.random() * clouds.size()));
            float cw = cloud.image.getWidth();
            if (sum - cw < wanted - 0.5f) {
                break;
            }
            sum -= cw;
            clouds.remove(cloud);
            removeChild(cloud);
            cloud.dispose();
        }
        while (sum < wanted - 0.5f) {
            float z = zRange.getStart() + (float) Math.random() * (zRange.getEnd() - zRange.getStart());
            ClassicCumulusCloud cloud = new ClassicCumulusCloud(sprites[(int) (Math.random() * sprites.length)], z, scaleAtZ * zOfScale / z);
            float cw = cloud.image.getWidth();
            cloud.speed = speed * scaleAtZ * zOfScale / z;
            cloud.setX((float) Math.random() * (w + cw) - cw);
            float above = (h - gap) * 0.6f * zRange.getStart() / z * (0.5f + 0.5f * (float) Math.random());
            cloud.setY(h - gap - above - cloud.image.getHeight());
            cloud.image.setColorTransform(colorTransform);
            int i = 0;
            while (i < clouds.size() && clouds.get(i).z > z) {
                i++;
            }
            clouds.add(i, cloud);
            addChildAt(cloud, i);
            sum += cw;
        }
    }
}
