/*
 * Builds a sheet of lit windows over the airport buildings from fixed grids. BuildingLights
 * switches the windows by the landscape moment and location, and the part tints the body, the snow
 * and the windows for their distance. Attach sizes the lights, adds one window per grid cell,
 * completes the sheet and then updates. Detach removes and disposes the lights. Moment or full
 * context changes redo moment, location and light, while light-only changes redo only the tint.
 */
package app.core.weather.landscapes.airport.buildings;

import core.graphics.color.ColorTransformSource;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.effects.building.lights.BlFactory;
import yo.lib.gl.effects.building.lights.BuildingLights;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * The airport buildings ("buildings_mc") and their lit windows, one room a window, lit by the
 * hour (BuildingLights). The body is tinted as ground (snow_mc as snow) at DISTANCE, the windows
 * with the "light" transform there.
 */
public class BuildingLightsPart extends LandscapePart {
    private static final float DISTANCE = 300;
    /**
     * Window grids in vector units: left, top, width, height, step x, step y, columns, rows.
     */
    private static final float[][] GRIDS = {
            {232, 630, 6, 5, 11, 14, 8, 6},
            {530, 712, 7, 6, 11, 18, 9, 2},
            {697, 680, 7, 6, 13, 16, 4, 5},
            {158, 768, 8, 6, 12, 16, 5, 2}};
    private BuildingLights lights;

    public BuildingLightsPart() {
        super("buildings_mc");
        setParallaxDistance(DISTANCE);
        setDistance(DISTANCE);
    }

    @Override
    protected void doAttach() {
        // The cell count, columns times rows summed over the grids, sizes BuildingLights before
        // any window is added: 48 + 18 + 20 + 10 = 96.
        int count = 0;
        for (float[] g : GRIDS) {
            count += (int) (g[6] * g[7]);
        }
        lights = new BuildingLights(count);
        lights.name = "airport_lights";
        getContentContainer().addChild(lights);
        float v = getVectorScale();
        for (float[] g : GRIDS) {
            for (int row = 0; row < g[7]; row++) {
                for (int column = 0; column < g[6]; column++) {
                    // A window's corner is the grid's left and top plus the column and row times
                    // the step, scaled by v, and its size is rounded up to whole pixels. For
                    // example, in the first grid at column 2, row 1: x = (232 + 2·11)·v = 254v and
                    // y = (630 + 14)·v = 644v.
                    lights.windowSheet.addWindow(BlFactory.randomiseDistantWindowColor(), (g[0] + column * g[4]) * v,
                            (g[1] + row * g[5]) * v, (float) Math.ceil(g[2] * v), (float) Math.ceil(g[3] * v));
                    // Counts each added window as one room of the sheet.
                    lights.windowSheet.currentRoomCount++;
                }
            }
        }
        lights.windowSheet.complete();
        lights.setPlay(isPlay());
        update();
    }

    @Override
    protected void doDetach() {
        getContentContainer().removeChild(lights);
        lights.dispose();
        lights = null;
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || (delta.momentModelDelta != null && delta.momentModelDelta.moment)) {
            update();
        } else if (delta.light) {
            updateLight();
        }
    }

    @Override
    protected void doPlay(boolean play) {
        // Play can change while the part is detached, when lights is null.
        if (lights != null) {
            lights.setPlay(play);
        }
    }

    private void update() {
        lights.setMoment(context.moment);
        lights.setLocationInfo(context.getLocation().getInfo());
        updateLight();
    }

    private void updateLight() {
        DisplayObjectContainer c = getContentContainer();
        DisplayObject body = c.getChildByNameOrNull("body_mc");
        DisplayObject snow = c.getChildByNameOrNull("snow_mc");
        if (snow != null) {
            setDistanceColorTransform(snow, DISTANCE, "snow");
        }
        // Without a body_mc child, the whole content container takes the tint.
        setDistanceColorTransform(body == null ? c : body, DISTANCE);
        // The light transform at DISTANCE is written into an array from ColorTransformSource and
        // passed to the window sheet.
        float[] ct = ColorTransformSource.instance.get().getTransform();
        context.findColorTransform(ct, DISTANCE, "light");
        lights.updateAirColorTransform(ct);
    }
}
