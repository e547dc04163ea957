package yo.lib.gl.stage.landscape.parts;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * A still object of the landscape content (found by its path), tinted for its distance: as snow
 * in winter when snowInWinter, else as ground, or as the material set (e.g. "light": lit by
 * itself). Redone on attach and on light and day changes.
 */
public class StaticObjectPart extends LandscapePart {
    public boolean snowInWinter;
    protected String path;
    private String material;

    public StaticObjectPart(String path, float distance) {
        super(path);
        this.path = path;
        setDistance(distance);
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    @Override
    protected void doAttach() {
        update();
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.light || delta.day) {
            update();
        }
    }

    private void update() {
        if (dob == null) {
            return;
        }
        doUpdate();
    }

    protected void doUpdate() {
        boolean snow = snowInWinter && "winter".equals(context.getDay().getSeasonId());
        setDistanceColorTransform(dob, getDistance(), material != null ? material : snow ? "snow" : "ground");
    }
}
