package rs.lib.mp.audio;

import android.media.MediaPlayer;

import java.io.IOException;

import rs.lib.mp.event.EventListener;

/**
 * A sound of a SoundManager. It is heard while it plays and the manager's play gate is open, at
 * its own volume times the manager's master volume. Subclasses apply that to their player in
 * update(), which runs on every change.
 */
public abstract class Sound {
    protected final SoundManager soundManager;
    public float volume = 1f;
    private boolean play;
    private final EventListener<Object> onManagerChange = e -> update();

    protected Sound(SoundManager soundManager) {
        this.soundManager = soundManager;
        soundManager.volumeSignal.add(onManagerChange);
    }

    public void setPlay(boolean value) {
        if (play == value) return;
        play = value;
        update();
    }

    public void setVolume(float value) {
        volume = value;
        update();
    }

    protected boolean isAudible() {
        return play && soundManager.isPlaybackAllowed();
    }

    /**
     * Own volume (at most 1) times the master volume.
     */
    protected float getOutputVolume() {
        return Math.min(1f, volume) * soundManager.getVolume();
    }

    protected abstract void update();

    public void dispose() {
        soundManager.volumeSignal.remove(onManagerChange);
        play = false;
        update();
    }

    /**
     * The left (side -1) or right (side 1) share of a volume at a pan from -1 (left) to 1 (right).
     */
    public static float side(float volume, float pan, int side) {
        return volume * Math.min(1f, 1f + side * pan);
    }

    protected static MediaPlayer openPlayer(String path) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            player.release();
            throw new IllegalStateException("Sound not readable: " + path, e);
        }
        return player;
    }
}
