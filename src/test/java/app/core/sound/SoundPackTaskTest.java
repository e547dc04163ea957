package app.core.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import app.core.resource.appdata.AppdataVersion;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.audio.SoundManager;

@RunWith(RobolectricTestRunner.class)
public class SoundPackTaskTest {
    @Test
    public void packFinishesWhenEveryFileIsLoaded() {
        ContextProvider.instance.setContext(RuntimeEnvironment.getApplication());
        SoundManager manager = new SoundManager(RuntimeEnvironment.getApplication(), "sound");
        String[] files = {"ocean1.ogg", "ocean2.ogg", "ocean3.ogg"};
        SoundPackTask task = new SoundPackTask(manager, AppdataVersion.FACTORY.create(3, 3, 0), files, "ocean_sound_pack", 0, "http://appdata.example/water", "appdata/water");
        task.start();
        ShadowSoundPool pool = shadowOf(task.getPool());
        for (String file : files) {
            assertFalse(task.isFinished());
            pool.notifyPathLoaded(manager.getSoundPath("appdata/water/ocean_sound_pack/" + file), true);
        }
        assertTrue(task.isSuccess());
        assertEquals(3, task.getMap().values().stream().distinct().count());
    }
}
