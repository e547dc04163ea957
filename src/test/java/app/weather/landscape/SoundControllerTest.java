/*
 * Checks that the landscape's ambient sound starts looping when play is switched on and pauses
 * when it is switched off, with its volume capped and scaled by the sound manager's master volume.
 * A bridge helper builds the landscape context over a temporary folder. Reflection reaches the
 * ambient player, which is then inspected through Robolectric's media player shadow.
 */
package app.weather.landscape;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.bridge.LandscapeSoundControllerTest;
import yo.lib.gl.stage.landscape.context.LandscapeContext;

@RunWith(RobolectricTestRunner.class)
public class SoundControllerTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Test
    public void ambientPlaysWithTheLandscapeAtTheMasterVolume() throws Exception {
        // The shadow player needs media info for a data source before it can prepare. This gives
        // every source a 60 s duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        LandscapeContext context = LandscapeSoundControllerTest.context(server.getRoot(), "{\"temperature\": 5}", 12);
        context.soundManager.setVolume(0.5f);
        SoundController controller = new SoundController(context);
        controller.setPlay(true);
        controller.start();
        // The player sits two private fields down, in the controller's ambientSound and then that
        // object's player, so renaming either field breaks this test.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(ReflectionHelpers.getField(controller, "ambientSound"), "player");
        ShadowMediaPlayer player = shadowOf(mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(true, mediaPlayer.isLooping());
        // Its own volume of 1.6 counts as 1.
        assertEquals(0.5f, player.getLeftVolume(), 1e-6f);

        // Switching play off leaves the player paused, not stopped or released.
        controller.setPlay(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        controller.dispose();
    }
}
