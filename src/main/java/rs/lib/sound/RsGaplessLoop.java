/*
 * Plays one sound file over and over with no gap by keeping two MediaPlayers on the same path: the
 * current one is chained to the second through setNextMediaPlayer, and when it completes it is
 * released, the second becomes current and a fresh one is chained behind it. update pauses the
 * current player when the sound is not audible, and otherwise gives both players the output volume
 * and starts the current one. Fades run on a handler taken when the object is made, stepping every
 * 100 ms from the volume at the call toward the target.
 */
package rs.lib.sound;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;

import rs.lib.mp.Threads;
import rs.lib.mp.audio.Sound;
import rs.lib.mp.audio.SoundManager;

/**
 * A track looped without a gap: each MediaPlayer hands over to a prepared next one when it ends.
 * It sounds while playing and active; setTargetVolume fades to a volume over fadeDuration seconds.
 */
public class RsGaplessLoop extends Sound {
    public int fadeDuration;
    private final String path;
    private final Handler handler = Threads.currentOrMain().getHandler();
    private boolean active = true;
    private MediaPlayer player;
    private MediaPlayer next;
    private float fadeFrom;
    private float target;
    private long fadeStart;
    /**
     * Held as one instance so that removeCallbacks can find and cancel the step already posted.
     */
    private final Runnable fadeStep = this::stepFade;
    private final MediaPlayer.OnCompletionListener onCompletion = this::onCompletion;

    public RsGaplessLoop(SoundManager soundManager, String name) {
        super(soundManager);
        path = soundManager.getSoundPath(name);
    }

    public void setPlaying(boolean value) {
        setPlay(value);
    }

    public void setActive(boolean value) {
        if (active == value) return;
        active = value;
        update();
    }

    @Override
    public void setVolume(float value) {
        // An explicit volume cancels a running fade; otherwise the next step would overwrite it.
        handler.removeCallbacks(fadeStep);
        super.setVolume(value);
    }

    public void setTargetVolume(float value) {
        handler.removeCallbacks(fadeStep);
        target = value;
        // Starting from the current volume lets a fade begun mid-fade carry on from where the last
        // one reached.
        fadeFrom = volume;
        fadeStart = SystemClock.uptimeMillis();
        stepFade();
    }

    private void stepFade() {
        // k is the elapsed share of the fade, capped at 1; with fadeDuration 2 and 500 ms gone, k
        // is 0.25 and the volume is a quarter of the way to the target. A zero or negative
        // duration jumps straight to the target.
        float k = fadeDuration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - fadeStart) / (fadeDuration * 1000f));
        super.setVolume(fadeFrom + (target - fadeFrom) * k);
        // Reposts itself until k reaches 1.
        if (k < 1f) handler.postDelayed(fadeStep, 100);
    }

    @Override
    protected boolean isAudible() {
        return active && super.isAudible();
    }

    @Override
    protected void update() {
        if (!isAudible()) {
            if (player != null && player.isPlaying()) player.pause();
            return;
        }
        if (player == null) {
            player = openPlayer(path);
            // chain must come after openPlayer, because it links the new player to the current
            // one.
            chain();
        }
        float v = getOutputVolume();
        player.setVolume(v, v);
        // next is set whenever player is, so it is not null here.
        next.setVolume(v, v);
        if (!player.isPlaying()) player.start();
    }

    private void chain() {
        next = openPlayer(path);
        float v = getOutputVolume();
        next.setVolume(v, v);
        player.setNextMediaPlayer(next);
        player.setOnCompletionListener(onCompletion);
    }

    private void onCompletion(MediaPlayer ended) {
        ended.release();
        player = next;
        // The next player has started by itself where the platform chains players.
        if (isAudible() && !player.isPlaying()) player.start();
        // Opens the player that follows the new current one, so there is again a current and a
        // next player.
        chain();
    }

    @Override
    public void dispose() {
        handler.removeCallbacks(fadeStep);
        super.dispose();
        if (player != null) {
            player.release();
            // next is never null while player is set, since chain runs right after player is
            // assigned.
            next.release();
            player = null;
            next = null;
        }
    }
}
