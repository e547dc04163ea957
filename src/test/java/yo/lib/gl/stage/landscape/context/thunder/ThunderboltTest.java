package yo.lib.gl.stage.landscape.context.thunder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.audio.SoundPool2;

@RunWith(RobolectricTestRunner.class)
public class ThunderboltTest {
    @Test
    public void thunderSoundsAfterTheFlashAndItsDelay() {
        SoundManager manager = new SoundManager(RuntimeEnvironment.getApplication(), "sound");
        SoundPool2 pool = new SoundPool2(manager);
        Thunderbolt bolt = new Thunderbolt(1f, 200, 100, 150);
        bolt.setSoundPool(pool);
        bolt.setSoundPath("yolib/thunder-02");
        bolt.setSoundVolume(0.5f);
        bolt.setSoundPan(-1f);
        bolt.start();
        ShadowSoundPool shadow = shadowOf((SoundPool) ReflectionHelpers.getField(pool, "pool"));
        String path = manager.getSoundPath("yolib/thunder-02");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(shadow.getPathPlaybacks(path).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<ShadowSoundPool.Playback> played = shadow.getPathPlaybacks(path);
        assertEquals(1, played.size());
        assertEquals(0.5f, played.get(0).leftVolume, 0f);
        assertEquals(0f, played.get(0).rightVolume, 0f);
    }
}
