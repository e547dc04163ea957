/*
 * Exercises the sound layer under Robolectric. SoundPool2 plays named sounds through an Android
 * SoundPool, scaled by the SoundManager's master volume and gated by its own playing flag and by a
 * static playback switch. RsGaplessLoop plays a track through chained MediaPlayers. It fades
 * toward a target volume, follows master volume changes, pauses while a PlaybackController is
 * inactive or disabled, and passes the loop to the next player on completion. The @After hook
 * reopens the static switch so that a test which closes it cannot silence later ones.
 */
package rs.lib.mp.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import rs.lib.sound.RsGaplessLoop;
import yo.host.controller.PlaybackController;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private final SoundManager manager = new SoundManager(RuntimeEnvironment.getApplication(), "sound");

    @After
    public void openGate() {
        SoundManager.setPlaybackAllowed(true);
    }

    @Test
    public void poolPlaysNamedSoundsWithVolumeAndPanUntilStopped() {
        manager.setVolume(0.5f);
        SoundPool2 pool = new SoundPool2(manager);
        pool.play("yolib/thunder-01", 0.8f, 0.5f);
        pool.play("yolib/rain_universal1.ogg", 1f, 0f, -1);
        ShadowSoundPool shadow = shadowOf((SoundPool) ReflectionHelpers.getField(pool, "pool"));
        List<ShadowSoundPool.Playback> thunder = shadow.getPathPlaybacks(manager.getSoundPath("yolib/thunder-01"));
        assertEquals(1, thunder.size());
        // A volume of 0.8 at master 0.5 gives 0.4. Pan 0.5 keeps the full 0.4 on the right and
        // halves the left to 0.2.
        assertEquals(0.2f, thunder.get(0).leftVolume, 1e-6f);
        assertEquals(0.4f, thunder.get(0).rightVolume, 1e-6f);
        // The three-argument play plays once; the -1 passed to the four-argument one asks
        // SoundPool to loop endlessly.
        assertEquals(0, thunder.get(0).loop);
        assertEquals(-1, shadow.getPathPlaybacks(manager.getSoundPath("yolib/rain_universal1.ogg")).get(0).loop);

        // Neither the play made while the pool is off nor the one made while the static switch is
        // closed reaches the SoundPool, so thunder still has one playback.
        pool.setPlaying(false);
        pool.play("yolib/thunder-01", 1f, 0f);
        SoundManager.setPlaybackAllowed(false);
        pool.setPlaying(true);
        pool.play("yolib/thunder-01", 1f, 0f);
        assertEquals(1, shadow.getPathPlaybacks(manager.getSoundPath("yolib/thunder-01")).size());
    }

    @Test
    public void loopFollowsMasterVolumeGateAndFade() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Records the shadow of each MediaPlayer as it is created, so the hand-over from one
        // player to the next can be followed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RsGaplessLoop loop = new RsGaplessLoop(manager, "yolib/rain_universal1.ogg");
        loop.fadeDuration = 10;
        loop.setVolume(0f);
        loop.setTargetVolume(0.8f);
        loop.setPlaying(true);
        ShadowMediaPlayer first = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
        // Five of the fade's ten seconds pass on the looper, leaving the volume half way from 0 to
        // 0.8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0.4f, first.getLeftVolume(), 0.01f);
        manager.setVolume(0.5f);
        // The master volume applies at once, without idling: 0.4 × 0.5 = 0.2.
        assertEquals(0.2f, first.getLeftVolume(), 0.01f);

        // A wallpaper that starts hidden, sound switched off in the settings, then the wallpaper
        // hidden, then both back.
        PlaybackController playback = new PlaybackController();
        playback.setActive(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());
        playback.setActive(true);
        playback.setEnabled(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());
        playback.setEnabled(true);
        playback.setActive(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());
        playback.setActive(true);
        // The player restarts only once active and enabled are both true again.
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());

        // The track ends and the next player carries the loop on.
        first.invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertTrue(players.size() == 3);
        loop.dispose();
        // The player that was carrying the loop ends in END, the shadow's state after release.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }
}
