package yo.lib.gl.effects.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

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
    public void tapMakesDeathFlapAndLaugh() throws Exception {
        host = new TownHost(2024, 9, 31, 21);
        host.addStreetLife(new LandscapePoint[]{new LandscapePoint(150, Float.NaN, 800)});
        host.start();
        Ghost death = host.find(Ghost.class).get(0);
        host.idle(2000);
        float bob = 10 * death.getZScale();
        assertTrue(Math.abs(death.getWorldY()) <= bob);

        host.tap(death);
        host.idle(1000);
        assertTrue(death.getWorldY() < -4 * bob);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(host.context.getSoundPool(), "pool"));
        int played = 0;
        for (String name : death.getTapSoundNames()) {
            played += pool.getPathPlaybacks(host.sound.getSoundPath("yolib/" + name)).size();
        }
        assertEquals(1, played);
    }
}
