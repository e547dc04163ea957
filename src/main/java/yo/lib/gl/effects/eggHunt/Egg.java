package yo.lib.gl.effects.eggHunt;

import core.lib.event.EventDispatcher;
import rs.lib.mp.event.Event;

/**
 * One egg of the egg hunt: its colours, the landscape it hides in, and whether it was found. A
 * new egg adds itself to its model's list, which the model indexes by id.
 */
public class Egg {
    public final EventDispatcher<Event> onChange = new EventDispatcher<>();
    public final int id;
    public int color = 0xffffff;
    public int spotColor = 0xffffff;
    public boolean spotsVisible;
    public String landscapeId;
    private final EggHuntModel model;
    private boolean found;

    public Egg(EggHuntModel model, int id) {
        this.model = model;
        this.id = id;
        model.getEggs().add(this);
    }

    public boolean isFound() {
        return found;
    }

    /**
     * A change is told on onChange; finding the egg also tells the model first.
     */
    public void setFound(boolean found) {
        if (this.found == found) {
            return;
        }
        this.found = found;
        if (found) {
            model.handleEggFound(this);
        }
        onChange.dispatch(new Event(Event.changeType()));
    }
}
