/*
 * Loads the ocean landscape through SeaHost in light wind, reports its three ocean sound files as
 * loaded, and shows it. It then checks the water layer's placement, textures and size, and that
 * wave strength and surf volume rise when the wind strengthens. findPack digs the SoundPackTask
 * out of the preload, and volume reads a loop's volume from the sound controller by field name.
 */
package app.ocean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.core.sound.SoundPackTask;
import kit.base.sound.LoopSound;
import rs.lib.mp.texture.GlTest;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.task.Task;
import rs.lib.mp.time.MomentUtil;
import seaside.landscape.SeaHost;
import yo.lib.gl.effects.water.real.OceanSoundController;
import yo.lib.gl.effects.water.real.WaterLayer;

/**
 * Job L2: the open ocean by id: its water over the whole view, rougher and louder with the wind.
 */
@RunWith(RobolectricTestRunner.class)
public class OceanLandscapeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SeaHost host;

    @Before
    public void setUp() throws Exception {
        host = new SeaHost(folder.newFolder("server"));
    }

    @After
    public void tearDown() {
        host.dispose();
    }

    /**
     * The sound pack task inside the preload (groups, timeout and builder tasks).
     */
    private static SoundPackTask findPack(Task task) {
        // Recursive search: groups are searched child by child, and any other task is followed
        // through its field named task. Null means no pack was found.
        if (task instanceof SoundPackTask) {
            return (SoundPackTask) task;
        }
        if (task instanceof LoadTaskGroup) {
            for (Task child : ((LoadTaskGroup) task).getChildren()) {
                SoundPackTask found = findPack(child);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        Task inner = ReflectionHelpers.getField(task, "task");
        return inner == null ? null : findPack(inner);
    }

    private static float volume(OceanSoundController sound, String loop) {
        return ((LoopSound) ReflectionHelpers.getField(sound, loop)).volume;
    }

    @Test
    public void waterAndSoundFollowTheWind() throws Exception {
        OceanLandscape l = (OceanLandscape) host.load("com.yowindow.ocean", MomentUtil.dateToTime(2024, 6, 10) + 12 * MomentUtil.HOUR_MS,
                "{\"temperature\": 18, \"wind\": {\"speed\": 2, \"direction\": 200}}");
        // The test waits until the pack can be found inside the preload before touching its pool.
        GlTest.waitFor(() -> findPack(host.preload) != null);
        SoundPackTask pack = findPack(host.preload);
        // The shadow pool is told that each of the three ocean files loaded successfully, so the
        // pack's load can complete.
        for (String file : new String[]{"ocean1.ogg", "ocean2.ogg", "ocean3.ogg"}) {
            shadowOf(pack.getPool()).notifyPathLoaded(host.sound.getSoundPath("appdata/water/ocean_sound_pack/" + file), true);
        }
        host.show(l);

        OceanLandPart part = (OceanLandPart) l.getView().land.getChildren().get(0);
        WaterLayer water = part.getWaterLayer();
        // The water layer's parent is the land's display object itself.
        assertEquals(l.getView().land.dob, water.parent);
        assertNotNull(water.getScreenTextureObject());
        assertNotNull(water.getWaveTexture());
        assertEquals(1080, water.getWidth(), 0);
        assertEquals(1920, water.getHeight(), 0);
        OceanSoundController sound = water.getSoundController();
        assertTrue(sound.isPlay() && sound.isRun());
        // The calm readings at wind speed 2 are the baselines; the same weather at speed 14 must
        // raise both of them.
        float calmStrength = water.getWaveStrength();
        float calmSurge = volume(sound, "loop3");

        host.setWeather("{\"temperature\": 18, \"wind\": {\"speed\": 14, \"direction\": 200}}");
        assertTrue(water.getWaveStrength() > calmStrength);
        assertTrue(volume(sound, "loop3") > calmSurge);
        // Pausing the stage also stops the sound controller's play state.
        host.stage.setPlay(false);
        assertTrue(!sound.isPlay());
    }
}
