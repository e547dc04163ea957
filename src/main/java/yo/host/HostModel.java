package yo.host;

import yo.host.ui.landscape.LandscapeStorage;
import yo.lib.mp.model.location.LocationManager;

/**
 * The host's model: the locations and the user's landscape storage.
 */
public class HostModel {
    private final LocationManager locationManager = new LocationManager();
    private final LandscapeStorage landscapeStorage = new LandscapeStorage();

    public LandscapeStorage getLandscapeStorage() {
        return landscapeStorage;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }
}
