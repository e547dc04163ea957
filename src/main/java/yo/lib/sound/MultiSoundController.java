package yo.lib.sound;

import rs.lib.mp.audio.SoundPool2;
import rs.lib.mp.time.TimeoutTask;

/**
 * Plays short sounds through the pool of its sound context. While active, playNext() runs after
 * each delay that nextDelay() gives, timed by the context's timer queue.
 */
public class MultiSoundController {
    protected final UniversalSoundContext mySoundContext;
    protected final SoundPool2 myPool;
    private boolean active;
    private TimeoutTask pending;

    public MultiSoundController(UniversalSoundContext soundContext) {
        mySoundContext = soundContext;
        myPool = soundContext.pool;
    }

    protected void setActive(boolean value) {
        if (active == value) return;
        active = value;
        if (pending != null) {
            mySoundContext.timerQueue.remove(pending);
            pending = null;
        }
        if (value) scheduleNext();
    }

    private void scheduleNext() {
        pending = new TimeoutTask(nextDelay()) {
            @Override
            public void run(boolean canceled) {
                pending = null;
                if (canceled) {
                    active = false;
                    return;
                }
                playNext();
                scheduleNext();
            }
        };
        mySoundContext.timerQueue.add(pending);
    }

    protected long nextDelay() {
        return 0;
    }

    protected void playNext() {
    }
}
