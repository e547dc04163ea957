package yo.lib.sound;

import java.util.ArrayList;

import rs.lib.mp.audio.Sound;
import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.audio.SoundPool2;
import rs.lib.mp.time.TimerQueue;

import moment.model.MomentModelState;
import yo.lib.gl.stage.landscape.context.LandscapeContext;

/**
 * What the sound rules of a landscape read, taken from its context by readLandscapeContext(), and
 * the sounds that play with it: the added sounds and one SoundPool2 for short sounds follow its
 * play state and are disposed with it.
 */
public class UniversalSoundContext {
    public final SoundManager soundManager;
    public final LandscapeContext landscapeContext;
    public final SoundPool2 pool;
    public TimerQueue timerQueue;
    /**
     * Air temperature, °C; NaN when unknown.
     */
    public float tem = Float.NaN;
    /**
     * Elevation of the sun above the horizon, degrees.
     */
    public double sunElevation = Double.NaN;
    public boolean isPrecipitation;
    public String seasonId;
    private boolean play;
    private final ArrayList<Sound> sounds = new ArrayList<>();

    public UniversalSoundContext(SoundManager soundManager, LandscapeContext landscapeContext) {
        this.soundManager = soundManager;
        this.landscapeContext = landscapeContext;
        pool = new SoundPool2(soundManager);
        pool.setPlaying(false);
    }

    public void readLandscapeContext() {
        MomentModelState weather = landscapeContext.getWeather();
        tem = weather.temperature.getValue();
        sunElevation = landscapeContext.getAstro().position.sun.altitude;
        isPrecipitation = weather.sky.precipitation.hasPrecipitation();
        seasonId = landscapeContext.getDay().getSeasonId();
    }

    public void setPlay(boolean value) {
        play = value;
        for (Sound sound : sounds) {
            sound.setPlay(value);
        }
        pool.setPlaying(value);
    }

    public void add(Sound sound) {
        sounds.add(sound);
        sound.setPlay(play);
    }

    public void dispose() {
        if (timerQueue != null) timerQueue.flush();
        for (Sound sound : sounds) {
            sound.dispose();
        }
        sounds.clear();
        pool.dispose();
    }
}
