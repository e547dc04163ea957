package yo.lib.gl.stage.landscape;

import rs.lib.mp.event.Event;

/**
 * A landscape's request to its host (the wallpaper), e.g. "openAlarmClock".
 */
public class LandscapeHostEvent extends Event {
    public LandscapeHostEvent(String type) {
        super(type);
    }
}
