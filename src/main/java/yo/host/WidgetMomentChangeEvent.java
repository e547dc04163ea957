package yo.host;

import rs.lib.mp.event.Event;
import rs.lib.mp.time.Moment;

/**
 * A widget shows another moment, of the location locationId.
 */
public class WidgetMomentChangeEvent extends Event {
    public final Moment moment;
    public final String locationId;

    public WidgetMomentChangeEvent(Moment moment, String locationId) {
        super(Event.changeType());
        this.moment = moment;
        this.locationId = locationId;
    }
}
