/*
 * Plays a ghost from the street life of a town scene, taps it, and checks that it rises and that
 * its tap sound plays once at the volume setting.
 */
package yo.lib.gl.effects.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import yo.lib.gl.stage.landscape.LandscapePoint;
import yo.lib.gl.town.TownHost;

@RunWith(RobolectricTestRunner.class)
public class GhostTest {
    private TownHost host;

    @After
    public void tearDown() {
        host.dispose();
    }

    @Test
    public void tapMakesDeathFlapAndLaughNoLouderThanTheVolumeSetting() throws Exception {
        host = new TownHost(2024, 9, 31, 21);
        // 0.7 is the cap checked at the end.
        host.sound.setVolume(0.7f);
        // Near (the town's z 290), the laugh asks for 805^2 / 290^2 x 0.4 = 3.08.
        host.addStreetLife(new LandscapePoint[]{new LandscapePoint(150, Float.NaN, 290)});
        host.start();
        // The ghost comes from the single street-life point added above.
        Ghost death = host.find(Ghost.class).get(0);
        host.idle(2000);
        // The bob bound scales with depth: at a z scale of 0.5 it is 5, and the rise check then
        // needs a world y below −20.
        float bob = 10 * death.getZScale();
        assertTrue(Math.abs(death.getWorldY()) <= bob);

        host.tap(death);
        host.idle(1000);
        assertTrue(death.getWorldY() < -4 * bob);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(host.context.getSoundPool(), "pool"));
        List<ShadowSoundPool.Playback> played = new ArrayList<>();
        // Playbacks are summed over every tap sound name, so exactly one in all is expected
        // whichever name was played.
        for (String name : death.getTapSoundNames()) {
            played.addAll(pool.getPathPlaybacks(host.sound.getSoundPath("yolib/" + name)));
        }
        assertEquals(1, played.size());
        // The louder channel must equal 0.7 within 1e-6, so the requested level above 1 is held to
        // the setting.
        assertEquals(0.7f, Math.max(played.get(0).leftVolume, played.get(0).rightVolume), 1e-6f);
    }
}
