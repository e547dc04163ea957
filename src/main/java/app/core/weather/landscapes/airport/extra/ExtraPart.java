package app.core.weather.landscapes.airport.extra;

import app.weather.landscape.BeaconPart;

import yo.lib.gl.stage.landscape.LandscapePart;

/**
 * The airfield beacons beacon1_mc and beacon2_mc of the landscape content (BeaconPart: lit in the
 * dark). It has no dob of its own, so its parallax goes to the beacons.
 */
public class ExtraPart extends LandscapePart {
    private static final float DISTANCE = 280;

    public ExtraPart() {
        add(new BeaconPart("beacon1_mc", DISTANCE));
        add(new BeaconPart("beacon2_mc", DISTANCE));
    }

    @Override
    public void setParallaxDistance(float parallaxDistance) {
        super.setParallaxDistance(parallaxDistance);
        for (LandscapePart child : getChildren()) {
            child.setParallaxDistance(parallaxDistance);
        }
    }
}
