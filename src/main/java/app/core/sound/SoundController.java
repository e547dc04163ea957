package app.core.sound;

import rs.lib.mp.audio.SoundManager;

/**
 * Base of a sound controller that plays while its landscape plays (play) and while its sounds
 * are ready (run). Each change of either calls the subclass's hook once.
 */
public abstract class SoundController {
    private final SoundManager soundManager;
    private boolean play;
    private boolean run;

    public SoundController(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public boolean isPlay() {
        return play;
    }

    public boolean isRun() {
        return run;
    }

    public void setPlay(boolean value) {
        if (play == value) return;
        play = value;
        doPlay(value);
    }

    public void setRun(boolean value) {
        if (run == value) return;
        run = value;
        doRun(value);
    }

    public void dispose() {
        doDispose();
    }

    protected abstract void doPlay(boolean play);

    protected abstract void doRun(boolean run);

    protected abstract void doDispose();
}
