/*
 * Checks thunder against the Robolectric sound pool, and checks a single bolt's finish callback.
 * The first test plays a context, built by a shared helper from a thunder record, past the first
 * burst. It counts one-shot playbacks of the five thunder sound paths and, after stopping, checks
 * that the pool's volume listener has been removed. The second test starts a bolt, lets it run out
 * and checks that its callback fires once and not again after dispose.
 */
package yo.lib.gl.stage.landscape.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import app.bridge.LandscapeSoundControllerTest;
import rs.lib.mp.audio.SoundPool2;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.landscape.context.thunder.Thunderbolt;

@RunWith(RobolectricTestRunner.class)
public class ThunderModelTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Test
    public void thunderstormSoundsWhilePlaying() throws Exception {
        LandscapeContext context = LandscapeSoundControllerTest.context(server.getRoot(), "{\"temperature\": 20, \"thunder\": true}", 15);
        context.setPlay(true);
        // The thunder's pool and its Android SoundPool are private fields, read by reflection.
        SoundPool2 pool = ReflectionHelpers.getField(context.thunder, "soundPool");
        ShadowSoundPool shadow = shadowOf((SoundPool) ReflectionHelpers.getField(pool, "pool"));
        // The first burst comes within 15 s, its sound at most 0.9 s after its flash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        int played = 0;
        // Playbacks are counted over the paths thunder-01 to thunder-05.
        for (int i = 1; i <= 5; i++) {
            for (ShadowSoundPool.Playback p : shadow.getPathPlaybacks(context.soundManager.getSoundPath("yolib/thunder-0" + i))) {
                // A loop value of 0 means each sound plays once, with no repeat.
                assertEquals(0, p.loop);
                played++;
            }
        }
        assertTrue(played > 0);
        context.setPlay(false);
        // Stopped, the thunder releases its sound pool; playing again makes a new one.
        assertFalse(context.soundManager.volumeSignal.has((EventListener<Object>) ReflectionHelpers.getField(pool, "onManagerChange")));
        context.dispose();
    }

    @Test
    public void aFinishedBoltFinishesOnce() {
        int[] finished = new int[1];
        Thunderbolt bolt = new Thunderbolt(1f, 100, 100, 100);
        bolt.setOnFinish(new Thunderbolt.Callback() {
            @Override
            public void run(Thunderbolt b) {
                finished[0]++;
            }
        });
        bolt.start();
        // One second is enough for the bolt with these arguments to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, finished[0]);
        // Its owner disposes it afterwards.
        bolt.dispose();
        // Disposing a finished bolt does not call the callback again.
        assertEquals(1, finished[0]);
    }
}
