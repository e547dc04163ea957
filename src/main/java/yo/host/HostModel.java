package yo.host;

import yo.lib.mp.model.location.LocationManager;

/**
 * The host's model. The landscape storage (LandscapeStorage, written with the landscape
 * storage) joins it later.
 */
public class HostModel {
    private final LocationManager locationManager = new LocationManager();

    public LocationManager getLocationManager() {
        return locationManager;
    }
}
