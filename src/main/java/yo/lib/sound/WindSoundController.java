/*
 * Controls one looping wind sound whose on state and volume update() sets from the wind model's
 * speed. The model's onChange calls update() directly, so the sound follows every change until
 * dispose() removes that listener.
 */
package yo.lib.sound;

import kit.base.sound.LoopSound;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.math.MathUtils;
import yo.lib.gl.stage.util.DynamicWindModel;

/**
 * Wind heard above 3 m/s, louder with speed; it follows the gusts of the wind model.
 */
public class WindSoundController {
    private final DynamicWindModel windModel;
    private final LoopSound loop;
    private final EventListener<Object> onWindChange = e -> update();

    public WindSoundController(UniversalSoundContext soundContext, DynamicWindModel windModel) {
        this.windModel = windModel;
        loop = new LoopSound(soundContext.soundManager, "yolib/wind_loop_1.ogg");
        soundContext.add(loop);
        windModel.onChange.add(onWindChange);
    }

    public void update() {
        // abs treats a negative speed like its positive size.
        float speed = Math.abs(windModel.getSpeed());
        boolean on = speed > 3;
        loop.setEnabled(on);
        if (on) {
            // Speed is capped at 15 before the 3 to 15 range is mapped onto volumes 0.05 to 0.5.
            loop.setVolume(MathUtils.map(Math.min(speed, 15f), 3f, 15f, 0.05f, 0.5f));
        }
    }

    public void dispose() {
        windModel.onChange.remove(onWindChange);
    }
}
