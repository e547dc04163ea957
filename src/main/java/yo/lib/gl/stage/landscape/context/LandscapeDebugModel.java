/*
 * Holds a debug counter and fires onChange, with null data, whenever the counter's value actually
 * changes.
 */
package yo.lib.gl.stage.landscape.context;

import rs.lib.mp.event.Signal;

public final class LandscapeDebugModel {
    private int menCounter;

    public Signal<Object> onChange = new Signal<>();

    public final int getMenCounter() {
        return this.menCounter;
    }

    public final void setMenCounter(int menCounter) {
        // Setting the same value returns early, so repeated sets do not dispatch.
        if (this.menCounter == menCounter) {
            return;
        }
        this.menCounter = menCounter;
        this.onChange.dispatch(null);
    }
}
