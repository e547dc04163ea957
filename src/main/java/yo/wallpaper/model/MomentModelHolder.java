/*
 * Owns a Location named "wallpaper", built from the host's location manager, and a MomentModel
 * over it that is set to live time. dispose releases the model before the location and nulls both,
 * so the getters return null afterwards.
 */
package yo.wallpaper.model;

import yo.host.Host;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.moment.MomentModel;

public class MomentModelHolder {
	
	private Location locationModel;
	private MomentModel momentModel;
	
	public MomentModelHolder() {
		locationModel = new Location(Host.geti().getModel().getLocationManager(), "wallpaper");
		momentModel = new MomentModel(locationModel, "Wallpaper moment model");
		momentModel.moment.setLive(true);
	}
	
	public void dispose() {
		momentModel.dispose();
		momentModel = null;
		locationModel.dispose();
		locationModel = null;
	}
	
	public Location getLocation() {
		return locationModel;
	}
	
	public MomentModel getMomentModel() {
		return momentModel;
	}
}
