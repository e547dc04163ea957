/*
 * Checks that the ocean sound pack offers a controller only once all three loop files report
 * loaded, and that the loops then follow the wind of the weather record. A shared helper builds
 * the context from a record with wind speed 40. The load task owns a sound pool, and its
 * Robolectric shadow is told that each path has loaded. The controller is switched on and off and
 * then disposed.
 */
package yo.lib.gl.effects.water.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import app.bridge.LandscapeSoundControllerTest;
import kit.base.sound.LoopSound;
import yo.lib.gl.stage.landscape.context.LandscapeContext;

@RunWith(RobolectricTestRunner.class)
public class OceanSoundControllerTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Test
    public void oceanPackLoadsAndItsLoopsFollowTheWind() throws Exception {
        LandscapeContext context = LandscapeSoundControllerTest.context(server.getRoot(), "{\"temperature\": 15, \"wind\": {\"speed\": 40, \"direction\": 0}}", 12);
        OceanSoundController.LoadTask task = new OceanSoundController.LoadTask(context, context.soundManager);
        task.start();
        ShadowSoundPool pool = shadowOf(task.getPool());
        for (String file : new String[]{"ocean1.ogg", "ocean2.ogg", "ocean3.ogg"}) {
            // The controller stays null until the last of the three files has loaded, so it is
            // checked before each notification, including the third.
            assertNull(task.getSoundController());
            pool.notifyPathLoaded(context.soundManager.getSoundPath("appdata/water/ocean_sound_pack/" + file), true);
        }
        OceanSoundController controller = task.getSoundController();
        controller.setPlay(true);
        // The loop fields are private and are read by reflection, so renaming them in the
        // controller breaks this test.
        LoopSound calm = ReflectionHelpers.getField(controller, "loop1");
        LoopSound storm = ReflectionHelpers.getField(controller, "loop3");
        // Storm: only the strong-wind loop is heard.
        assertTrue(LandscapeSoundControllerTest.playing(storm));
        assertEquals(1f, storm.volume, 1e-6f);
        assertEquals(0f, calm.volume, 1e-6f);

        // Turning play off must also stop the loop that was playing.
        controller.setPlay(false);
        assertFalse(LandscapeSoundControllerTest.playing(storm));
        controller.dispose();
    }
}
