package kit.base.sound;

import android.media.SoundPool;

import rs.lib.mp.audio.Sound;
import rs.lib.mp.audio.SoundManager;

/**
 * A sample looping in an android SoundPool: a named sound file in a pool of its own, or a sample
 * already loaded into a shared pool. It sounds while it plays, runs and is enabled.
 */
public class LoopSound extends Sound {
    /**
     * The side it sounds from: -1 left, 0 both, 1 right.
     */
    public int channel;
    private final SoundPool pool;
    private final boolean ownPool;
    private final int soundId;
    private boolean enabled = true;
    private boolean run = true;
    private float pitch = 1f;
    private int streamId;

    public LoopSound(SoundManager soundManager, String name) {
        super(soundManager);
        pool = new SoundPool.Builder().setMaxStreams(1).build();
        ownPool = true;
        // A sample is played as soon as it is ready: before that, play gives no stream.
        pool.setOnLoadCompleteListener((p, id, status) -> update());
        soundId = pool.load(soundManager.getSoundPath(name), 1);
    }

    public LoopSound(SoundManager soundManager, SoundPool pool, int soundId) {
        super(soundManager);
        this.pool = pool;
        ownPool = false;
        this.soundId = soundId;
    }

    public void setEnabled(boolean value) {
        enabled = value;
        update();
    }

    public void setRun(boolean value) {
        run = value;
        update();
    }

    public void setPitch(float value) {
        pitch = value;
        if (streamId != 0) pool.setRate(streamId, value);
    }

    @Override
    protected void update() {
        if (!(isAudible() && enabled && run)) {
            if (streamId != 0) {
                pool.stop(streamId);
                streamId = 0;
            }
            return;
        }
        float v = getOutputVolume();
        float left = side(v, channel, -1);
        float right = side(v, channel, 1);
        if (streamId == 0) {
            streamId = pool.play(soundId, left, right, 1, -1, pitch);
        } else {
            pool.setVolume(streamId, left, right);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (ownPool) pool.release();
    }
}
