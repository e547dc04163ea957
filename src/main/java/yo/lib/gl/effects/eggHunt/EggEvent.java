/*
 * Carries the found egg to listeners, under the type "eggFound".
 */
package yo.lib.gl.effects.eggHunt;

import rs.lib.mp.event.Event;

/**
 * An egg was found.
 */
public class EggEvent extends Event {
    public final Egg egg;

    public EggEvent(Egg egg) {
        super("eggFound");
        this.egg = egg;
    }
}
