/*
 * Runs the bridge scene's ambient audio. Wind, bird, pond and cricket controllers plus a looping
 * brook sound share one UniversalSoundContext with its own TimerQueue. start subscribes to the
 * landscape context's onChange and runs a first update. Each later change that flags all, weather
 * or a moment-model delta re-reads the context and updates every controller. setPlay forwards to
 * the shared context, and dispose unsubscribes, then disposes the wind controller and the context.
 */
package app.bridge;

import kit.base.sound.LoopSound;

import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.time.TimerQueue;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.util.DynamicWindModel;
import yo.lib.sound.BirdMultiSoundController1;
import yo.lib.sound.CricketSoundController;
import yo.lib.sound.PondSoundController;
import yo.lib.sound.UniversalSoundContext;
import yo.lib.sound.WindSoundController;

public class LandscapeSoundController {
    private WindSoundController windSound;
    private BirdMultiSoundController1 birdSound;
    private PondSoundController pondSound;
    private CricketSoundController cricketSound;
    private LoopSound brookSound;
    private UniversalSoundContext soundContext;
    private LandscapeContext landscapeContext;

    /**
     * The listener is kept in a field so that dispose can remove the same instance that start
     * added.
     */
    private EventListener<Event> contextListener = event -> {
        onLandscapeChange(event);
    };

    public LandscapeSoundController(LandscapeContext context, DynamicWindModel windModel) {
        landscapeContext = context;
        SoundManager soundManager = context.soundManager;
        soundContext = new UniversalSoundContext(soundManager, context);
        soundContext.timerQueue = new TimerQueue();

        windSound = new WindSoundController(soundContext, windModel);
        birdSound = new BirdMultiSoundController1(soundContext);
        pondSound = new PondSoundController(soundContext);
        cricketSound = new CricketSoundController(soundContext);

        // The brook loop uses channel 1 and is registered with the shared sound context through
        // add.
        brookSound = new LoopSound(soundManager, "yolib/brook_loop_1.ogg");
        brookSound.channel = 1;
        soundContext.add(brookSound);
    }

    private void onLandscapeChange(Event e) {
        // The cast assumes that every onChange event is a DataEvent carrying a
        // LandscapeContextDelta.
        LandscapeContextDelta delta = (LandscapeContextDelta) ((DataEvent) e).data;
        if (delta.all || delta.weather) {
            updateSounds();
        } else if (delta.momentModelDelta != null) {
            updateSounds();
        }
    }

    private void updateSounds() {
        UniversalSoundContext universalContext = soundContext;
        universalContext.readLandscapeContext();
        windSound.update();
        LoopSound s = brookSound;
        // The brook is silent in frost
        boolean isBrook = Float.isNaN(universalContext.tem) || universalContext.tem > -2;
        // The brook is enabled when the temperature is unknown (NaN) or above -2. For example, at
        // tem -1, v is 1, the volume becomes 4 * 0.2 * 1 = 0.8 and the pitch is 1. At tem -5, v is
        // NaN, so the brook is disabled and its pitch and volume are left unchanged.
        float v = isBrook ? 1 : Float.NaN;
        isBrook = !Float.isNaN(v);
        brookSound.setEnabled(isBrook);
        if (isBrook) {
            v = 4 * 0.2f * v;
            s.setPitch(1f);
            s.setVolume(v);
        }

        birdSound.update();
        pondSound.update();
        cricketSound.update();
    }

    public void dispose() {
        // The listener is removed first so that no context change reaches updateSounds after the
        // wind controller and context have been nulled.
        landscapeContext.onChange.remove(contextListener);
        windSound.dispose();
        windSound = null;
        soundContext.dispose();
        soundContext = null;
    }

    public void setPlay(boolean value) {
        soundContext.setPlay(value);
    }

    public void start() {
        landscapeContext.onChange.add(contextListener);
        updateSounds();
    }
}
