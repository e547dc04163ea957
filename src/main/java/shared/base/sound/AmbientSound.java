/*
 * Streams a sound file through one MediaPlayer, opened the first time the sound becomes audible.
 * update pauses the player while the sound is not audible, and otherwise sets the output volume
 * and starts it, so a later start resumes where it paused. dispose releases the player.
 */
package shared.base.sound;

import android.media.MediaPlayer;

import rs.lib.mp.audio.Sound;
import rs.lib.mp.audio.SoundManager;

/**
 * A long ambient track streamed by a MediaPlayer, once or looping. Pausing keeps its position.
 */
public class AmbientSound extends Sound {
    private final String path;
    private boolean loop;
    private MediaPlayer player;

    public AmbientSound(SoundManager soundManager, String name) {
        super(soundManager);
        path = soundManager.getSoundPath(name);
    }

    public void setLoop(boolean value) {
        loop = value;
        // Applies at once to an open player; otherwise the flag is used when the player is opened.
        if (player != null) player.setLooping(value);
    }

    @Override
    protected void update() {
        if (!isAudible()) {
            if (player != null && player.isPlaying()) player.pause();
            return;
        }
        if (player == null) {
            player = openPlayer(path);
            player.setLooping(loop);
        }
        float v = getOutputVolume();
        player.setVolume(v, v);
        if (!player.isPlaying()) player.start();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
