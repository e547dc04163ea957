package yo.lib.mp.model.location.moment;

import yo.lib.mp.model.location.LocationDelta;

/**
 * What one apply of a {@link MomentModel} changed: all (the location switched, or an
 * invalidate), the moment (time), the local day, the weather.
 */
public class MomentModelDelta {
    public boolean all;
    public boolean moment;
    public boolean day;
    public boolean weather;
    /**
     * The location change, when the location changed.
     */
    public LocationDelta locationDelta;

    @Override
    public String toString() {
        return "all=" + all + ", moment=" + moment + ", day=" + day + ", weather=" + weather;
    }
}
