/*
 * Holds a set of change flags for a landscape context (whole context, moment, weather, air, day,
 * light, landscape, photo-landscape animation) plus the moment delta. Each instance also takes a
 * serial number from a static counter.
 */
package yo.lib.gl.stage.landscape.context;

import yo.lib.mp.model.location.moment.MomentModelDelta;

public final class LandscapeContextDelta {
    public boolean all;

    public MomentModelDelta momentModelDelta;

    public boolean weather;

    public boolean air;

    public boolean day;

    public boolean light;

    private boolean landscape;

    private LandscapeContext model;

    private float uin;

    /**
     * Counter shared by all instances and bumped once per construction, so uins run 1.0, 2.0, 3.0
     * in creation order.
     */
    private static float ourUin;

    private boolean animatePhotoLandscapes;

    public LandscapeContextDelta() {
        ourUin += 1.0f;
        this.uin = ourUin;
    }

    public final boolean getAnimatePhotoLandscapes() {
        return this.animatePhotoLandscapes;
    }

    public final boolean getLandscape() {
        return this.landscape;
    }

    public final LandscapeContext getModel() {
        return this.model;
    }

    public final float getUin() {
        return this.uin;
    }

    public final void setAnimatePhotoLandscapes(boolean animatePhotoLandscapes) {
        this.animatePhotoLandscapes = animatePhotoLandscapes;
    }

    public final void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public final void setModel(LandscapeContext landscapeContext) {
        this.model = landscapeContext;
    }

    /**
     * Overrides the serial value assigned in the constructor.
     */
    public final void setUin(float uin) {
        this.uin = uin;
    }

    @Override
    public String toString() {
        // Each set flag adds its name on a new line, so weather plus light gives
        // "\nweather\nlight"; with no flags and no moment delta the result is empty.
        String text = "";
        if (this.all) {
            text = text + "\nall";
        }
        if (this.momentModelDelta != null) {
            text = text + "\nmomentModelDelta...\n" + this.momentModelDelta;
        }

        if (this.weather) {
            text = text + "\nweather";
        }
        if (this.air) {
            text = text + "\nair";
        }
        if (this.day) {
            text = text + "\nday";
        }
        if (this.light) {
            text = text + "\nlight";
        }
        return text;
    }
}
