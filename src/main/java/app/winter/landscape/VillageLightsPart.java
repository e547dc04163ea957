/*
 * Draws lit windows on the distant village buildings. doAttach sizes a BuildingLights for the
 * window records after the skipped leading ones and fills its window sheet from VillageWindows
 * coordinates scaled by the view. It then completes the sheet and syncs moment, location and
 * light, and doDetach removes and disposes it. A full context change refreshes everything, while a
 * light-only change recomputes just the distance and air color transforms.
 */
package app.winter.landscape;

import rs.lib.mp.color.ColorTransformUtils;

import yo.lib.gl.effects.building.lights.BlFactory;
import yo.lib.gl.effects.building.lights.BuildingLights;
import yo.lib.gl.effects.building.lights.BuildingWindowSheet;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class VillageLightsPart extends LandscapePart {
    private BuildingLights buildingLights;
    private BuildingWindowSheet windowSheet;
    private float buildingVectorScale;
    /**
     * A buffer reused on each light update, filled for the light layer at distance 1500.
     */
    private float[] airColorTransform;

    public VillageLightsPart(String name) {
        super(name);
        this.airColorTransform = ColorTransformUtils.create();
    }

    private void addWindows() {
        this.buildingVectorScale = this.getVectorScale();
        double[] coordinates = VillageWindows.coordinates;

        // Four doubles per window record: left, top, width and height. Integer division drops any
        // trailing one to three values.
        int count = coordinates.length / 4;
        // The first 21 windows are skipped
        for(int index = 21; index < count; ++index) {
            int i = index * 4;
            float buildingVectorScale = this.buildingVectorScale;
            float left = (float)(coordinates[i] * (double)buildingVectorScale);
            float top = (float)(coordinates[i + 1] * (double)buildingVectorScale);
            // Position is scaled without rounding, but size is rounded up, so a scaled width such
            // as 0.3 becomes 1 and 4.8 becomes 5.
            float width = (float)Math.ceil((float)(coordinates[i + 2] * (double)buildingVectorScale));
            float height = (float)Math.ceil((float)(coordinates[i + 3] * (double)buildingVectorScale));
            int roomCount = BlFactory.randomiseDistantWindowColor();
            this.windowSheet.addWindow(roomCount, left, top, width, height);
            ++this.windowSheet.currentRoomCount;
        }

    }

    private void update() {
        this.buildingLights.setMoment(this.context.moment);
        this.buildingLights.setLocationInfo(this.context.getLocation().getInfo());
        this.updateLight();
    }

    private void updateLight() {
        boolean winter = this.context.getDay().getSeasonId().equals("winter");
        // Distance shading at 1500 uses the snow layer in winter and the ground layer in any other
        // season.
        this.setDistanceColorTransform(this.getContentContainer(), 1500.0F, winter ? "snow" : "ground");
        float[] transform = this.airColorTransform;
        this.context.findColorTransform(transform, 1500.0F, "light");
        BuildingLights buildingLights = this.buildingLights;
        buildingLights.updateAirColorTransform(transform);
    }

    protected void doAttach() {
        int roomCount = VillageWindows.coordinates.length / 4;
        // Capacity matches the windows addWindows adds, which also start after record 21, so the
        // two offsets must change together.
        BuildingLights buildingLights = new BuildingLights(roomCount - 21);
        this.buildingLights = buildingLights;
        this.windowSheet = this.buildingLights.windowSheet;
        this.getContentContainer().addChild(this.buildingLights);
        this.addWindows();
        // The sheet is completed only after every window is added and before play and the first
        // update.
        this.windowSheet.complete();
        buildingLights = this.buildingLights;
        buildingLights.setPlay(this.isPlay());
        // The initial sync makes the lights match the current moment without waiting for a context
        // change.
        this.update();
    }

    protected void doDetach() {
        this.getContentContainer().removeChild(this.buildingLights);
        this.buildingLights.dispose();
        this.buildingLights = null;
    }

    protected void doLandscapeContextChange(LandscapeContextDelta d) {
        // A full change also refreshes the moment and location; a light-only change recomputes
        // just the color transforms.
        if (d.all) {
            this.update();
        } else if (d.light) {
            this.updateLight();
        }

    }

    protected void doPlay(boolean play) {
        this.buildingLights.setPlay(play);
    }
}
