package yo.host;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.Moment;

/**
 * The moment shown by the home-screen widgets: setMoment tells onMomentChange (a
 * {@link WidgetMomentChangeEvent} with a copy of the moment).
 */
public class WidgetController {
    public final Signal<Event> onMomentChange = new Signal<>();

    public void setMoment(String locationId, Moment moment) {
        Moment copy = new Moment();
        copy.assign(moment);
        onMomentChange.dispatch(new WidgetMomentChangeEvent(copy, locationId));
    }
}
