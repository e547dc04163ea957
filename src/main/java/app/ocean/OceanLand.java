package app.ocean;

import yo.lib.gl.stage.landscape.LandPart;

/**
 * The open ocean's land: only water (its OceanLandPart), as wide and high as the view, with the
 * sea horizon across the middle.
 */
public class OceanLand extends LandPart {
    private static final float HORIZON_RATIO = 0.5f;
    private final OceanLandPart water = new OceanLandPart();

    public OceanLand(String name) {
        super(name);
        add(water);
    }

    @Override
    public float getWidth() {
        return getView().getWidth();
    }

    @Override
    public float getHeight() {
        return getView().getHeight();
    }

    @Override
    public float getSkyHorizonLevel() {
        return getHeight() * HORIZON_RATIO;
    }

    @Override
    protected void doLayout() {
        water.getWaterLayer().setSize(getWidth(), getHeight());
    }
}
