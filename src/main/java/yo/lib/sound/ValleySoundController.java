/*
 * Owns one UniversalSoundContext with its timer queue and the wind, bird, cricket and river sounds
 * made on it. start() subscribes to the landscape context and sets the sounds once; each later
 * change marked all, weather or moment model re-reads the context and updates every sound.
 * setPlay() passes through to the context. dispose() unsubscribes, detaches the wind listener and
 * disposes the context, which disposes the added sounds and the pool.
 */
package yo.lib.sound;

import kit.base.sound.LoopSound;

import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimerQueue;

import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.util.DynamicWindModel;

/**
 * The valley's wind, bird, cricket and river sounds, built like the oriental landscape's
 * controller. The river is silent in frost.
 */
public class ValleySoundController {
    private final LandscapeContext landscapeContext;
    private UniversalSoundContext soundContext;
    private WindSoundController windSound;
    private final BirdMultiSoundController1 birdSound;
    private final CricketSoundController cricketSound;
    private final LoopSound riverSound;
    /**
     * Kept in a field so dispose() removes the same listener instance that start() added.
     */
    private final EventListener<Event> contextListener = e -> onLandscapeChange(e);

    public ValleySoundController(LandscapeContext context, DynamicWindModel windModel) {
        landscapeContext = context;
        SoundManager soundManager = context.soundManager;
        soundContext = new UniversalSoundContext(soundManager, context);
        soundContext.timerQueue = new TimerQueue();
        windSound = new WindSoundController(soundContext, windModel);
        birdSound = new BirdMultiSoundController1(soundContext);
        cricketSound = new CricketSoundController(soundContext);
        riverSound = new LoopSound(soundManager, "yolib/brook_loop_1.ogg");
        soundContext.add(riverSound);
    }

    private void onLandscapeChange(Event e) {
        // The landscape context must dispatch a DataEvent whose data is a LandscapeContextDelta.
        LandscapeContextDelta delta = (LandscapeContextDelta) ((DataEvent) e).data;
        if (delta.all || delta.weather || delta.momentModelDelta != null) {
            updateSounds();
        }
    }

    private void updateSounds() {
        soundContext.readLandscapeContext();
        windSound.update();
        float tem = soundContext.tem;
        // An unknown (NaN) temperature keeps the river running; only -2 °C or colder silences it.
        boolean isRiver = Float.isNaN(tem) || tem > -2;
        riverSound.setEnabled(isRiver);
        if (isRiver) riverSound.setVolume(0.5f);
        birdSound.update();
        cricketSound.update();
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
        windSound.dispose();
        windSound = null;
        soundContext.dispose();
        // setPlay() and updateSounds() must not run after dispose(), since both fields are nulled
        // here.
        soundContext = null;
    }
}
