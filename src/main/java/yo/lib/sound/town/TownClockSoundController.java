/*
 * A one-second timer compares the moment's live local hour with the hour seen on the previous
 * tick. When the hour changes, it queues one delayed bell task per stroke, 1.5 s apart. setPlay()
 * starts or stops the timer and the pool together and resets the remembered hour, so enabling
 * playback never strikes at once; stopping flushes queued strokes.
 */
package yo.lib.sound.town;

import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.audio.SoundPool2;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.TimeoutTask;
import rs.lib.mp.time.Timer;
import rs.lib.mp.time.TimerQueue;

import yo.lib.gl.stage.landscape.context.LandscapeContext;

/**
 * The town clock strikes the hour (1 to 12 strokes) while it plays and shows the live time.
 * Without a sound manager it stays silent.
 */
public class TownClockSoundController {
    private static final long STROKE_MS = 1500;
    private final Moment moment;
    private final SoundPool2 pool;
    private final Timer timer = new Timer(1000);
    private final TimerQueue strokes = new TimerQueue();
    private int lastHour = -1;
    private final EventListener<Event> onTick = e -> check();

    public TownClockSoundController(SoundManager soundManager, LandscapeContext context) {
        moment = context.moment;
        pool = soundManager == null ? null : new SoundPool2(soundManager);
        timer.onTick.add(onTick);
    }

    public void setPlay(boolean play) {
        if (pool == null) return;
        pool.setPlaying(play);
        lastHour = -1;
        timer.setRunning(play);
        if (!play) strokes.flush();
    }

    private void check() {
        // A moment that is not live gives -1, which blocks striking and resets lastHour, so
        // returning to live time strikes only at the next hour change.
        int hour = moment.isLive() ? (int) moment.getLocalRealHour() : -1;
        if (hour != -1 && lastHour != -1 && hour != lastHour) {
            // Hour 0 or 12 strikes 12 times, hour 15 strikes 3.
            int n = hour % 12 == 0 ? 12 : hour % 12;
            for (int i = 0; i < n; i++) {
                strokes.add(new TimeoutTask(i * STROKE_MS) {
                    @Override
                    public void run(boolean canceled) {
                        if (!canceled) pool.play("yolib/clock_bell-01", 0.3f, 0f, 0);
                    }
                });
            }
        }
        lastHour = hour;
    }

    public void dispose() {
        timer.onTick.remove(onTick);
        timer.stop();
        strokes.flush();
        if (pool != null) pool.dispose();
    }
}
