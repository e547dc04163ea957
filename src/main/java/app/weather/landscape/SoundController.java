/*
 * Plays a looping airport ambient sound through a UniversalSoundContext that has its own
 * TimerQueue. The calls run in order: construct, then setPlay and start, and finally dispose.
 * start subscribes to the landscape context's onChange and starts the loop, and weather changes
 * restart it. dispose releases the sound context and unsubscribes.
 */
package app.weather.landscape;

import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.time.TimerQueue;

import shared.base.sound.AmbientSound;

import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.sound.UniversalSoundContext;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class SoundController {
    private UniversalSoundContext soundContext;
    private AmbientSound ambientSound;
    private LandscapeContext landscapeContext;

    /**
     * Kept in a field so the same listener object can be removed from onChange in dispose.
     */
    private EventListener<Event> onChangeListener = event -> onContextChanged(event);

    public SoundController(LandscapeContext lctx) {
        SoundManager soundManager = lctx.soundManager;
        this.soundContext = new UniversalSoundContext(soundManager, lctx);
        // The timer queue is created here and flushed on each ambient restart.
        this.soundContext.timerQueue = new TimerQueue();
        landscapeContext = lctx;
        ambientSound = new AmbientSound(soundManager, "yolib/airport_ambient_loop_1");
        ambientSound.setLoop(true);
        soundContext.add(ambientSound);
    }

    private void onContextChanged(Event event) {
        // Assumes every onChange event is a DataEvent that carries a LandscapeContextDelta.
        LandscapeContextDelta delta = (LandscapeContextDelta) ((DataEvent) event).data;

        // Restarts on a full change, a weather change, or a weather change inside the moment model
        // delta; other changes leave the sound as it is.
        if (delta.all || delta.weather) {
            restartAmbient();
        } else if (delta.momentModelDelta != null && delta.momentModelDelta.weather) {
            restartAmbient();
        }
    }

    /**
     * Turns the ambient loop on, sets its volume to 1.6 and then flushes the pending timers of the
     * sound context's queue.
     */
    private void restartAmbient() {
        AmbientSound s = this.ambientSound;
        float f = 1f;
        boolean play = !Float.isNaN(f);
        s.setPlay(play);
        if (play) {
            s.setVolume(1.6f);
        }
        soundContext.timerQueue.flush();
    }

    public void dispose() {
        // soundContext is null after this, so a later start returns early; setPlay expects a live
        // context and must not follow dispose.
        this.soundContext.dispose();
        this.soundContext = null;
        this.landscapeContext.onChange.remove(onChangeListener);
    }

    public void setPlay(boolean isPlay) {
        this.soundContext.setPlay(isPlay);
    }

    public void start() {
        // Returns without subscribing after dispose, because the sound context is then null.
        if (soundContext == null) {
            return;
        }

        landscapeContext.onChange.add(onChangeListener);

        restartAmbient();
    }
}
