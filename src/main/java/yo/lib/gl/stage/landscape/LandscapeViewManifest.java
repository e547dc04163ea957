/*
 * Holds the per-view settings of a landscape manifest (photo credits, entrance mode, rotation,
 * horizon level, mask blur, size, sky flags and optional depth, parallax and water data) and moves
 * them to and from JSON. readJson overwrites every field it reads and falls back to a default for
 * each missing key. An empty "water" object borrows the water of the owning manifest's default
 * view. Setters check the horizon and blur values. Many accessors are synchronized on the
 * instance, but several plain getters and setters are not. writeJson writes only part of the
 * state: size, sky range, HUD conflict level, depth, parallax and water are left out.
 */
package yo.lib.gl.stage.landscape;

import java.util.Map;

import kit.core.CloudTiming;
import core.lib.util.StringUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.FloatRange;
import rs.lib.mp.json.JsonUtils;

public final class LandscapeViewManifest {
    /**
     * The two entrance modes kept in entranceMode; delayed is 0, so a new instance starts delayed
     * until readJson sets it.
     */
    public static final int ENTRANCE_INSTANT = 1;
    public static final int ENTRANCE_DELAYED = 0;
    /**
     * NaN means no mask blur radius is set; isOutlineBlurRequired can return true only in this
     * unset state.
     */
    public static final float DEFAULT_BLUR_RADIUS = Float.NaN;
    private final LandscapeManifest manifest;
    private DepthInfo depthInfo;
    private ParallaxInfo parallaxInfo;
    private String description;
    private String photoAuthor;
    private String photoUrl;
    private String photoSource;
    private int entranceMode;
    private boolean isOutlineBlurRequired;
    private int rotation;
    private int hudConflictLevel;
    private int width;
    private int height;
    private String id;
    private int horizonLevel;
    /**
     * Either NaN or within 0..1; setMaskBlurRadius throws for anything else, and NaN gets through
     * its check because every comparison with NaN is false.
     */
    private float maskBlurRadius;
    private float maskBlurScale;
    private FloatRange skyLevelRange;
    private WaterManifest water;
    private boolean wantSky;
    private boolean wasSkyAutoMasked;

    public LandscapeViewManifest(LandscapeManifest manifest) {
        Intrinsics.checkNotNullParameter(manifest, "manifest");
        this.manifest = manifest;
        // -1 marks width, height, horizon level and HUD conflict level as unknown;
        // isHorizonLevelSet tests the horizon for >= 0.
        this.width = -1;
        this.height = -1;
        this.horizonLevel = -1;
        this.maskBlurRadius = DEFAULT_BLUR_RADIUS;
        this.maskBlurScale = 1.0f;
        this.hudConflictLevel = -1;
        this.wantSky = true;
    }

    /**
     * A missing "entrance" key means delayed; any string other than "instant" or "delayed" throws,
     * which aborts readJson partway through.
     */
    private final int entranceModeFromString(String mode) {
        if (mode == null) {
            return ENTRANCE_DELAYED;
        }
        if ("instant".equals(mode)) {
            return ENTRANCE_INSTANT;
        }
        if ("delayed".equals(mode)) {
            return ENTRANCE_DELAYED;
        }
        throw new IllegalArgumentException("unexpected mode=" + mode);
    }

    /**
     * Converts the entranceMode field, not the mode argument, which only appears in the error
     * text; delayed gives null, so writeJson passes null as the "entrance" value for the default
     * mode.
     */
    private final String entranceModeToString(int mode) {
        int entranceMode = this.entranceMode;
        if (entranceMode == ENTRANCE_DELAYED) {
            return null;
        }
        if (entranceMode == ENTRANCE_INSTANT) {
            return "instant";
        }
        throw new IllegalArgumentException("unexpected mode=" + mode);
    }

    /**
     * Builds a range only when both "min" and "max" are non-NaN floats; a missing object, or a NaN
     * for either bound, gives null.
     */
    private final synchronized FloatRange parseRange(JsonObject jsonObject) {
        FloatRange floatRange = null;
        if (jsonObject == null) {
            return null;
        }
        float min = JsonUtils.getFloat(jsonObject, "min");
        float max = JsonUtils.getFloat(jsonObject, "max");
        if (!Float.isNaN(min) && !Float.isNaN(max)) {
            floatRange = new FloatRange(min, max);
        }
        return floatRange;
    }

    private final DepthInfo readDepthMapJson(JsonObject jsonObject) {
        DepthInfo depthInfo = null;
        JsonElement jsonElement = JsonUtils.elements.get(jsonObject, "depthMap");
        if (jsonElement != null) {
            depthInfo = new DepthInfo();
            depthInfo.readJson(jsonElement);
        }
        return depthInfo;
    }

    private final ParallaxInfo readParallaxMapJson(JsonObject jsonObject) {
        JsonElement jsonElement = JsonUtils.elements.get(jsonObject, "parallaxMap");
        if (jsonElement != null) {
            ParallaxInfo parallaxInfo = new ParallaxInfo();
            parallaxInfo.readJson(jsonElement);
            return parallaxInfo;
        }
        return null;
    }

    /**
     * Reads the "water" object from the whole view node. An empty object reuses the default view's
     * water from the owning manifest, and gives null if that view has none; a non-empty object is
     * parsed into a new WaterManifest. An absent key also gives null.
     */
    private final WaterManifest readWaterJson(JsonElement jsonElement) {
        JsonObject object = JsonUtils.getObject(jsonElement, "water");
        if (object != null) {
            if (object.isEmpty()) {
                WaterManifest manifest = this.manifest.getDefaultView().getWater();
                if (manifest != null) {
                    return manifest;
                }
            } else {
                WaterManifest waterManifest = new WaterManifest();
                waterManifest.readJson(object);
                return waterManifest;
            }
        }
        return null;
    }

    public final DepthInfo getDepthInfo() {
        return this.depthInfo;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getEntranceMode() {
        return this.entranceMode;
    }

    public final synchronized int getHeight() {
        return this.height;
    }

    public final synchronized int getHorizonLevel() {
        return this.horizonLevel;
    }

    public final synchronized int getHudConflictLevel() {
        return this.hudConflictLevel;
    }

    public final String getId() {
        return this.id;
    }

    public final synchronized float getMaskBlurRadius() {
        return this.maskBlurRadius;
    }

    public final synchronized float getMaskBlurScale() {
        return this.maskBlurScale;
    }

    public final ParallaxInfo getParallaxInfo() {
        return this.parallaxInfo;
    }

    public final String getPhotoAuthor() {
        return this.photoAuthor;
    }

    public final String getPhotoSource() {
        return this.photoSource;
    }

    public final String getPhotoUrl() {
        return this.photoUrl;
    }

    public final int getRotation() {
        return this.rotation;
    }

    public final synchronized FloatRange getSkyLevelRange() {
        return this.skyLevelRange;
    }

    public final boolean getWasSkyAutoMasked() {
        return this.wasSkyAutoMasked;
    }

    public final WaterManifest getWater() {
        return this.water;
    }

    public final synchronized int getWidth() {
        return this.width;
    }

    public final synchronized boolean isHorizonLevelSet() {
        return this.horizonLevel >= 0;
    }

    /**
     * Only an unset (NaN) radius can need outline blur. Then manifests with a format version below
     * 2 always need it, and newer ones use the stored flag. Example: radius 0.5 gives false
     * whatever the version.
     */
    public final boolean isOutlineBlurRequired() {
        if (!Float.isNaN(this.maskBlurRadius)) {
            return false;
        }
        return this.manifest.getFormatVersion() < 2 ? true : this.isOutlineBlurRequired;
    }

    public final synchronized void readJson(JsonObject node) {
        Intrinsics.checkNotNullParameter(node, "node");
        String description = JsonUtils.getString(node, "description");
        // The empty string in text is the fallback for both description and photoSource.
        String text = "";
        if (description == null) {
            description = text;
        }
        this.description = description;
        String photoSource = JsonUtils.getString(node, "photoSource");
        if (photoSource != null) {
            text = photoSource;
        }
        this.photoSource = text;
        this.photoAuthor = JsonUtils.getString(node, "photoAuthor", "");
        this.photoUrl = JsonUtils.getString(node, "photoUrl", "");
        this.entranceMode = entranceModeFromString(JsonUtils.getString(node, "entrance", null));
        this.isOutlineBlurRequired = JsonUtils.getBoolean(node, "outlineBlurRequired", false);
        this.rotation = JsonUtils.getInt(node, "rotation", 0);
        // Reset before reading, so a node without "wantSky" yields true rather than a value left
        // from an earlier read.
        this.wantSky = true;
        if (JsonUtils.hasKey(node, "wantSky")) {
            this.wantSky = JsonUtils.getBoolean(node, "wantSky", true);
        }
        this.wasSkyAutoMasked = JsonUtils.getBoolean(node, "wasSkyAutoMasked", false);
        // This goes through the setter, so the same -1/negative rules as for direct calls apply to
        // JSON input.
        setHorizonLevel(JsonUtils.getInt(node, "horizonLevel", -1));
        // The lower clamp against NaN returns the value unchanged, because value < NaN is false.
        // Only the upper clamp takes effect: 1.4 becomes 1, and a missing key keeps the NaN
        // default.
        setMaskBlurRadius(RangesKt.coerceAtMost(RangesKt.coerceAtLeast(JsonUtils.getFloat(node, "maskBlurRadius", Float.NaN), Float.NaN), 1.0f));
        // The scale is forced into 0..1 before the setter sees it, so JSON 1.5 is stored as 1 and
        // -0.2 as 0, and neither throws.
        setMaskBlurScale(RangesKt.coerceAtMost(RangesKt.coerceAtLeast(JsonUtils.getFloat(node, "maskBlurScale", 1.0f), 0.0f), 1.0f));
        this.hudConflictLevel = JsonUtils.getInt(node, "hudConflictLevel", -1);
        this.width = JsonUtils.getInt(node, "width", -1);
        this.height = JsonUtils.getInt(node, "height", -1);
        this.skyLevelRange = parseRange(JsonUtils.getObject(node, "skyLevelRange"));
        this.depthInfo = readDepthMapJson(node);
        this.parallaxInfo = readParallaxMapJson(node);
        this.water = readWaterJson(node);
    }

    public final void resetHorizonLevel() {
        setHorizonLevel(-1);
    }

    public final void resetMaskBlur() {
        setMaskBlurScale(1.0f);
        setMaskBlurRadius(Float.NaN);
    }

    /**
     * Wraps a single time: 350 + 20 = 370 becomes 10, and 10 - 30 = -20 becomes 340. A result of
     * exactly 360 is kept, and a delta beyond ±360 can leave the value out of range.
     */
    public final void rotate(int delta) {
        int newRotation = this.rotation + delta;
        this.rotation = newRotation;
        if (newRotation > 360) {
            this.rotation = newRotation - 360;
        } else if (newRotation < 0) {
            this.rotation = newRotation + 360;
        }
    }

    public final synchronized void setDescription(String description) {
        this.description = description;
    }

    public final synchronized void setHeight(int height) {
        this.height = height;
    }

    /**
     * -1 is the unset marker. The >= -1 condition is handed to StringUtils.check first; after
     * that, any other negative value is reported through CloudTiming and stored as 0.
     */
    public final synchronized void setHorizonLevel(int horizonLevel) {
        StringUtils.check(horizonLevel >= -1, "Invalid level value " + horizonLevel);
        this.horizonLevel = horizonLevel;
        if (horizonLevel < 0 && horizonLevel != -1) {
            CloudTiming.reportError(new IllegalArgumentException("Invalid horizon level " + horizonLevel));
            this.horizonLevel = 0;
        }
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Throws Error, not an exception, for values outside 0..1; NaN passes both comparisons, which
     * is how resetMaskBlur stores the unset radius.
     */
    public final synchronized void setMaskBlurRadius(float maskBlurRadius) {
        if (maskBlurRadius < 0.0f || maskBlurRadius > 1.0f) {
            throw new Error("Invalid value " + maskBlurRadius);
        }
        this.maskBlurRadius = maskBlurRadius;
    }

    public final synchronized void setMaskBlurScale(float maskBlurScale) {
        if (maskBlurScale < 0.0f || maskBlurScale > 1.0f) {
            throw new Error("Invalid value " + maskBlurScale);
        }
        this.maskBlurScale = maskBlurScale;
    }

    public final void setOutlineBlurRequired(boolean isOutlineBlurRequired) {
        this.isOutlineBlurRequired = isOutlineBlurRequired;
    }

    public final void setPhotoAuthor(String photoAuthor) {
        this.photoAuthor = photoAuthor;
    }

    public final synchronized void setPhotoSource(String photoSource) {
        this.photoSource = photoSource;
    }

    public final void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final synchronized void setWantSky(boolean wantSky) {
        this.wantSky = wantSky;
    }

    public final void setWasSkyAutoMasked(boolean wasSkyAutoMasked) {
        this.wasSkyAutoMasked = wasSkyAutoMasked;
    }

    public final synchronized void setWidth(int width) {
        this.width = width;
    }

    public final synchronized boolean wantSky() {
        return this.wantSky;
    }

    /**
     * Booleans are passed along with their default (false, true, false). outlineBlurRequired is
     * written from the computed isOutlineBlurRequired(), not the raw field, so a view with a set
     * blur radius writes false. horizonLevel is written only when it isn't -1.
     */
    public final synchronized void writeJson(Map<String, JsonElement> map) {
        Intrinsics.checkNotNullParameter(map, "map");
        JsonUtils.putString(map, "photoAuthor", this.photoAuthor);
        JsonUtils.putString(map, "photoUrl", this.photoUrl);
        JsonUtils.putString(map, "photoSource", this.photoSource);
        JsonUtils.putString(map, "description", this.description);
        JsonUtils.putString(map, "entrance", entranceModeToString(this.entranceMode));
        JsonUtils.putBoolean(map, "outlineBlurRequired", isOutlineBlurRequired(), false);
        JsonUtils.putInt(map, "rotation", this.rotation);
        JsonUtils.putBoolean(map, "wantSky", this.wantSky, true);
        JsonUtils.putBoolean(map, "wasSkyAutoMasked", this.wasSkyAutoMasked, false);
        int horizonLevel = this.horizonLevel;
        if (horizonLevel != -1) {
            JsonUtils.putInt(map, "horizonLevel", horizonLevel);
        }
        JsonUtils.putFloat(map, "maskBlurRadius", this.maskBlurRadius);
        JsonUtils.putFloat(map, "maskBlurScale", this.maskBlurScale);
    }
}
