/*
 * Puts AmelieCloud shapes onto cumulus clouds owned by the host field, using clips from the atlas
 * sprite set named "amelie"; the atlas must be set before any spawn. A single spawn goes into a
 * random cloud whose position and speed leave room to show the shape, and otherwise falls back to
 * the first cloud. A surprise schedules delayed spawns on every free cloud through the host's
 * thread controller. A cloud counts as free while getAmelieCloud() is null, and spawnInCloud sets
 * that link, so a cloud carries at most one shape at a time.
 */
package yo.lib.gl.stage.sky.clouds.classicCloudField;

import java.util.ArrayList;

import kotlin.Unit;

import kit.core.util.RandomUtils;
import lib.core.random.NonRepeatingRandom;

import rs.lib.mp.display.ClipSet;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureAtlas;

public final class AmelieClouds {
    private static final String CLOUD_SET_NAME = "amelie";
    /**
     * Only the length is used here, as the bound for the clip index and for the non-repeating
     * picks.
     */
    private static final String[] CLOUD_IDS = {"cat_00", "dog_small", "sheep_00", "teddy_drunk", "zyxel"};
    private final ClassicCloudField host;
    public TextureAtlas atlas;

    public AmelieClouds(ClassicCloudField classicCloudField) {
        this.host = classicCloudField;
    }

    /**
     * Collects free clouds placed where the shape can be seen during its life, then returns one at
     * random, or null if none qualifies.
     */
    private final ClassicCumulusCloud pickMorphCloud() {
        float width = this.host.getWidth();
        ArrayList<ClassicCumulusCloud> candidates = new ArrayList<>();
        ArrayList<ClassicCumulusCloud> clouds = this.host.getClouds();
        int size = clouds.size();
        for (int i = 0; i < size; i++) {
            ClassicCumulusCloud cloud = clouds.get(i);
            float speed = cloud.getSpeed();
            ImageObject imageObject = cloud.image;
            float x = cloud.getX();
            float y = cloud.getY();
            float cloudWidth = imageObject.getWidth();
            float cloudHeight = imageObject.getHeight();
            float right = x + cloudWidth;
            boolean eligible = false;
            if (Math.abs(speed) < 15) {
                // Slow clouds have to be inside the visible range already
                if (speed < 0) {
                    // This holds when x is between cloudWidth and the field width.
                    if (x > cloudWidth && right < cloudWidth + width) {
                        eligible = true;
                    }
                } else if (x > 0 && right < width) {
                    eligible = true;
                }
            } else if (speed < 0) {
                // Fast clouds have to start in the half they move away from
                if (x > width / 2 && right < cloudWidth + width) {
                    eligible = true;
                }
            } else if (x > -cloudWidth && right < width / 2) {
                eligible = true;
            }
            // Clouds raised more than a quarter of their height above the top are never chosen.
            if (y < (-cloudHeight) / 4) {
                eligible = false;
            }
            if (eligible && cloud.getAmelieCloud() == null) {
                candidates.add(cloud);
            }
        }
        if (candidates.size() != 0) {
            // Each candidate has an equal chance.
            return candidates.get((int) Math.floor(Math.random() * ((double) candidates.size())));
        }
        return null;
    }

    private final void spawnIn(ClassicCumulusCloud cloud, long delay, int index) {
        // Runs spawnInCloud on the host's thread after the delay; Unit.INSTANCE is the return
        // value the posted lambda needs.
        this.host.getThreadController().postDelayed(() -> {
            spawnInCloud(cloud, index);
            return Unit.INSTANCE;
        }, delay);
    }

    public final TextureAtlas getAtlas() {
        return this.atlas;
    }

    public final void setAtlas(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public final void spawnInCloud(ClassicCumulusCloud classicCumulusCloud, int index) {
        if (classicCumulusCloud.getAmelieCloud() == null) {
            // An index of -1 asks for a random clip.
            int clipIndex = index == -1 ? RandomUtils.randomInt(0, CLOUD_IDS.length - 1) : index;
            ClipSet clipSet = new ClipSet(this.atlas.findSprites(CLOUD_SET_NAME));
            // Stays hidden until updateLight makes it visible on the first tick.
            clipSet.setVisible(false);
            clipSet.selectClip(clipIndex);
            AmelieCloud amelieCloud = new AmelieCloud(classicCumulusCloud, clipSet);
            classicCumulusCloud.addChild(amelieCloud);
            ImageObject imageObject = classicCumulusCloud.image;
            Sprite sprite = amelieCloud.getClipSet().getClips()[clipIndex];
            // Fits the texture to the cloud image; tick replaces this scale on its first run.
            amelieCloud.setScaleX(imageObject.getWidth() / ((float) sprite.getTexture().getWidth()));
            amelieCloud.setScaleY(imageObject.getHeight() / ((float) sprite.getTexture().getHeight()));
            if (Math.random() < 0.5d) {
                amelieCloud.setFlipX(true);
            }
            // Marks the cloud as taken, so later spawns and picks skip it.
            classicCumulusCloud.setAmelieCloud(amelieCloud);
        }
    }

    public final void spawnInRandomCloud() {
        ClassicCumulusCloud cloud = pickMorphCloud();
        if (cloud == null) {
            ArrayList<ClassicCumulusCloud> clouds = this.host.getClouds();
            // With no clouds there is nothing to fall back to.
            if (clouds.size() == 0) {
                return;
            }
            // The fallback gives up if the first cloud already carries a shape.
            cloud = clouds.get(0);
            if (cloud.getAmelieCloud() != null) {
                return;
            }
        }
        spawnInCloud(cloud, -1);
    }

    public final void spawnSurprise() {
        ArrayList<ClassicCumulusCloud> clouds = this.host.getClouds();
        // Supplies clip indices that do not repeat within a short run.
        NonRepeatingRandom randomIds = new NonRepeatingRandom(CLOUD_IDS.length, 3);
        int cloudCount = clouds.size();
        int limit = cloudCount;
        int i = 0;
        while (i < cloudCount) {
            ClassicCumulusCloud cloud = clouds.get(i);
            if (cloud.getAmelieCloud() == null) {
                if (i == limit) {
                    return;
                }
                // Spawns are staggered by position, e.g. the cloud at i = 2 gets its shape after
                // 800 ms.
                spawnIn(cloud, (long) (i * 400), randomIds.next());
            } else {
                limit++;
            }
            i++;
        }
    }

    /**
     * Releases nothing; each spawned AmelieCloud disposes itself when its fade-out ends.
     */
    public final void dispose() {
    }
}
