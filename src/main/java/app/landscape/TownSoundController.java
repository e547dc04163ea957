/*
 * Drives bird, cricket and optional rooster sounds from one sound context with its own timer
 * queue. start subscribes to the landscape context and does a first update. After that, each full,
 * weather or moment change makes the sound context re-read the landscape and then updates every
 * controller. dispose unsubscribes and disposes the sound context and leaves it null, so setPlay
 * and updates must not follow dispose.
 */
package app.landscape;

import app.landscape.parts2.RoosterSoundController;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimerQueue;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.sound.BirdMultiSoundController1;
import yo.lib.sound.CricketSoundController;
import yo.lib.sound.UniversalSoundContext;

/**
 * The sounds of the village, the town and the station: birds and crickets, and in the village the
 * roosters in the morning. Built like the oriental landscape's controller; they follow the time and
 * the weather.
 */
public class TownSoundController {
    private final LandscapeContext landscapeContext;
    private UniversalSoundContext soundContext;
    private final BirdMultiSoundController1 birdSound;
    private final CricketSoundController cricketSound;
    private final RoosterSoundController roosterSound;
    /**
     * Kept as a field so that dispose removes the same listener instance that start added.
     */
    private final EventListener<Event> contextListener = e -> onLandscapeChange(e);

    public TownSoundController(LandscapeContext context, boolean roosters) {
        landscapeContext = context;
        soundContext = new UniversalSoundContext(context.soundManager, context);
        soundContext.timerQueue = new TimerQueue();
        birdSound = new BirdMultiSoundController1(soundContext);
        cricketSound = new CricketSoundController(soundContext);
        // Without roosters this stays null, which updateSounds checks.
        roosterSound = roosters ? new RoosterSoundController(soundContext) : null;
    }

    private void onLandscapeChange(Event e) {
        // The event's data must be a LandscapeContextDelta; any other type throws
        // ClassCastException.
        LandscapeContextDelta delta = (LandscapeContextDelta) ((DataEvent) e).data;
        if (delta.all || delta.weather || delta.momentModelDelta != null) {
            updateSounds();
        }
    }

    private void updateSounds() {
        // Reading the landscape first gives the controllers the current time and weather before
        // they update.
        soundContext.readLandscapeContext();
        birdSound.update();
        cricketSound.update();
        if (roosterSound != null) {
            roosterSound.update();
        }
    }

    public void setPlay(boolean value) {
        soundContext.setPlay(value);
    }

    public void start() {
        landscapeContext.onChange.add(contextListener);
        updateSounds();
    }

    public void dispose() {
        landscapeContext.onChange.remove(contextListener);
        soundContext.dispose();
        soundContext = null;
    }
}
