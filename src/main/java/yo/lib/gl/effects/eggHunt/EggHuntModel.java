/*
 * Holds the fixed set of egg-hunt eggs, each built in the constructor with its id, colors and
 * landscape id, along with the hunt's enabled flag and whether the welcome was seen. Queries walk
 * the egg list to count unfound eggs or choose which egg to look for next. Found-state changes
 * reach listeners through handleEggFound, which dispatches onEggFound and then onChange. restart
 * clears every egg and dispatches one onChange. setEnabled dispatches onEnabledChange only when
 * the value actually flips.
 */
package yo.lib.gl.effects.eggHunt;

import java.util.ArrayList;

import core.lib.event.EventDispatcher;
import core.lib.util.StringUtils;

public class EggHuntModel {
	/**
	 * The ID_ constants run from 0 to 14, one per egg.
	 */
	public static final int COUNT = 15;
	public static final int ID_VILLAGE_1 = 0;
	public static final int ID_VILLAGE_2 = 1;
	public static final int ID_SEASIDE = 2;
	public static final int ID_AIRPORT = 3;
	public static final int ID_ORIENTAL = 4;
	public static final int ID_VALLEY = 5;
	public static final int ID_TOWN_1 = 6;
	public static final int ID_TOWN_2 = 7;
	public static final int ID_TOWN_BUNNY_3 = 8;
	public static final int ID_TOWN_BUNNY_4 = 9;
	public static final int ID_TOWN_BUNNY_5 = 10;
	public static final int ID_AMERICANA_1 = 11;
	public static final int ID_AMERICANA_2 = 12;
	public static final int ID_STATION_1 = 13;
	public static final int ID_STATION_2 = 14;

	public EventDispatcher onEggFound = new EventDispatcher();
	public EventDispatcher onChange = new EventDispatcher();
	public EventDispatcher onEnabledChange = new EventDispatcher();

	public boolean welcomeSeen;
	private boolean myIsEnabled;
	private ArrayList<Egg> myEggs;

	public EggHuntModel() {
		welcomeSeen = false;
		// Only the capacity is reserved here; the list starts empty.
		myEggs = new ArrayList(COUNT);

		Egg v;

		v = new Egg(this, ID_VILLAGE_1);
		v.color = 0x68C8FF;
		v.spotColor = 0xFFFFFF;
		v.spotsVisible = true;
		v.landscapeId = "com.yowindow.village";

		v = new Egg(this, ID_VILLAGE_2);
		v.color = 0x1C5A29;
		v.spotColor = 0x89C786;
		v.spotsVisible = true;
		v.landscapeId = "com.yowindow.village";

		v = new Egg(this, ID_SEASIDE);
		v.color = 0x20962B;
		v.spotColor = 0xCCCCCC;
		v.spotsVisible = true;
		v.landscapeId = "com.yowindow.seaside";

		v = new Egg(this, ID_AIRPORT);
		v.color = 0xFF8468;
		v.spotColor = 0xFFFFFF;
		v.spotsVisible = true;
		v.landscapeId = "com.yowindow.airport";

		v = new Egg(this, ID_ORIENTAL);
		v.color = 0x433837;
		v.spotColor = 0x7E7173;
		v.spotsVisible = true;
		v.landscapeId = "com.yowindow.oriental";

		v = new Egg(this, ID_VALLEY);
		v.color = 0x6A5945;
		v.spotColor = 0xA29383;
		v.spotsVisible = true;
		v.landscapeId = "com.yowindow.valley";

		v = new Egg(this, ID_TOWN_1);
		v.color = 0x23A7CD;
		v.spotColor = 0xFFFFFF;
		v.spotsVisible = true;
		v.landscapeId = "com.yowindow.town";

		v = new Egg(this, ID_TOWN_2);
		v.color = 0x516887;
		v.spotColor = 0xFFFFFF;
		v.spotsVisible = true;
		v.landscapeId = "com.yowindow.town";

		// The three bunny eggs set only landscapeId, so their color, spotColor and spotsVisible
		// stay at Egg's own defaults.
		v = new Egg(this, ID_TOWN_BUNNY_3);
		v.landscapeId = "com.yowindow.town";

		v = new Egg(this, ID_TOWN_BUNNY_4);
		v.landscapeId = "com.yowindow.town";

		v = new Egg(this, ID_TOWN_BUNNY_5);
		v.landscapeId = "com.yowindow.town";

		v = new Egg(this, ID_AMERICANA_1);
		v.color = 0xDD6E68;
		v.spotsVisible = true;
		v.spotColor = 0xFFFFFF;
		v.landscapeId = "com.yowindow.americana";

		v = new Egg(this, ID_AMERICANA_2);
		v.color = 0x5E7083;
		v.spotsVisible = true;
		v.spotColor = 0xFFFFFF;
		v.landscapeId = "com.yowindow.americana";

		v = new Egg(this, ID_STATION_1);
		v.color = 0x68C8FF;
		v.spotsVisible = true;
		v.spotColor = 0xFFFFFF;
		v.landscapeId = "com.yowindow.station";

		v = new Egg(this, ID_STATION_2);
		v.color = 0x8CC449;
		v.spotsVisible = true;
		v.spotColor = 0xAEEE62;
		v.landscapeId = "com.yowindow.station";
	}

	public int findMissingEggsCount() {
		int n = myEggs.size();
		int count = 0;
		// Returns 0 once every egg is found.
		for (int i = 0; i < n; i++) {
			Egg egg = myEggs.get(i);
			if (!egg.isFound()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Prefers the first unfound egg on the given landscape. If there is none, result holds the
	 * last unfound egg in list order, because it is overwritten on every unfound egg seen. For
	 * example, with only eggs 3 and 9 missing and a landscape matching neither, egg 9 is returned.
	 * Returns null when all eggs are found.
	 */
	public Egg findNextMissingEgg(String landscapeId) {
		int n = myEggs.size();
		Egg result = null;
		for (int i = 0; i < n; i++) {
			Egg egg = myEggs.get(i);
			if (!egg.isFound()) {
				if (StringUtils.isEqual(egg.landscapeId, landscapeId)) {
					return egg;
				}
				result = egg;
			}
		}
		
		return result;
	}

	/**
	 * Looks up by list position, so id must equal the egg's index in myEggs.
	 */
	public Egg getEgg(int id) {
		return myEggs.get(id);
	}

	/**
	 * Returns the live list itself, so callers share and can change the model's storage.
	 */
	public ArrayList<Egg> getEggs() {
		return myEggs;
	}

	public void handleEggFound(Egg egg) {
		// onEggFound carries the specific egg, while onChange only signals that something changed.
		onEggFound.dispatch(new EggEvent(egg));
		onChange.dispatch(null);
	}

	public boolean isEnabled() {
		return myIsEnabled;
	}

	public void restart() {
		int n = myEggs.size();
		for (int i = 0; i < n; i++) {
			Egg egg = myEggs.get(i);
			// Each egg is reset first, and listeners get a single onChange afterwards rather than
			// one per egg.
			egg.setFound(false);
		}
		onChange.dispatch(null);
	}

	public void setEnabled(Boolean enabled) {
		// Setting the current value again returns early, so onEnabledChange fires only on a real
		// change.
		if (myIsEnabled == enabled.booleanValue()) return;
		myIsEnabled = enabled;
		onEnabledChange.dispatch(null);
	}
}
