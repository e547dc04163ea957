package yo.lib.gl.town.house;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * A house of a town landscape: its content (found by the part's name) holds the windows and doors
 * of its rooms as named children. On each attach a new {@link House} is made and the subclass adds
 * the rooms to it ({@link #doAddRooms()}); the house then lights its rooms by the local hour while
 * it is dark and tints the rest for the part's distance.
 */
public abstract class SimpleHousePart extends LandscapePart {
    protected House myHouse;

    public SimpleHousePart(String name, float distance) {
        super(name);
        setDistance(distance);
    }

    /**
     * The house while attached, else null.
     */
    public House getHouse() {
        return myHouse;
    }

    protected abstract void doAddRooms();

    @Override
    protected void doAttach() {
        myHouse = new House(this);
        doAddRooms();
        myHouse.update();
    }

    @Override
    protected void doDetach() {
        myHouse = null;
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.light || delta.momentModelDelta != null) {
            myHouse.update();
        }
    }
}
