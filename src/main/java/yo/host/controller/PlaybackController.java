package yo.host.controller;

import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The play gate of the sounds: they play while playback is enabled (by the settings) and active
 * (the view shown and animated). onChange tells when isPlay() changed.
 */
public class PlaybackController {
    public final Signal<Event> onChange = new Signal<>();
    private boolean enabled = true;
    private boolean active;

    public void setEnabled(boolean enabled) {
        boolean play = isPlay();
        this.enabled = enabled;
        update(play);
    }

    public void setActive(boolean active) {
        boolean play = isPlay();
        this.active = active;
        update(play);
    }

    public boolean isPlay() {
        return enabled && active;
    }

    // The gate is shared, so it follows this controller even when isPlay() did not change: a
    // new controller that starts hidden closes a gate that opened by default.
    private void update(boolean play) {
        SoundManager.setPlaybackAllowed(isPlay());
        if (play != isPlay()) {
            onChange.dispatch(new Event(Event.changeType()));
        }
    }
}
