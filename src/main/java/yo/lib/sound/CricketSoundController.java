/*
 * Turns one looping crickets sound on or off from the shared sound context on each update() and
 * sets its volume.
 */
package yo.lib.sound;

import kit.base.sound.LoopSound;
import rs.lib.mp.math.MathUtils;

/**
 * Crickets chirp after sunset on warm dry nights outside winter, louder the warmer it is.
 */
public class CricketSoundController {
    private final UniversalSoundContext soundContext;
    private final LoopSound loop;

    public CricketSoundController(UniversalSoundContext soundContext) {
        this.soundContext = soundContext;
        loop = new LoopSound(soundContext.soundManager, "yolib/crickets_loop_1.ogg");
        soundContext.add(loop);
    }

    public void update() {
        UniversalSoundContext c = soundContext;
        // A NaN temperature fails tem > 12, so unknown weather keeps the crickets off.
        boolean on = c.sunElevation < 0 && c.tem > 12 && !c.isPrecipitation && !"winter".equals(c.seasonId);
        loop.setEnabled(on);
        if (on) {
            // The temperature is capped at 25 before the 12 to 25 range is mapped onto volumes 0.1
            // to 0.4.
            loop.setVolume(MathUtils.map(Math.min(c.tem, 25f), 12f, 25f, 0.1f, 0.4f));
        }
    }
}
