/*
 * Drives the timer and the ticker on Robolectric's main looper, moving virtual time forward with
 * idleFor so each tick count is checked at a known moment.
 */
package rs.lib.mp.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    @Test
    public void timerTicksItsRepeatCountThenStops() {
        Timer timer = new Timer(100, 3);
        // A one-element array lets the lambda count ticks, because a lambda can only capture
        // effectively final locals.
        int[] ticks = new int[1];
        timer.onTick.add((rs.lib.mp.event.Event e) -> ticks[0]++);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Built with 100 and 3, the timer is expected to fire at 100 and 200 ms within the first
        // 250 ms, then reach three ticks and stop; after reset and start it gives three more, for
        // six in all.
        assertEquals(2, ticks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, ticks[0]);
        assertFalse(timer.isRunning());
        timer.reset();
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, ticks[0]);
    }

    @Test
    public void tickerTicksWithTheTimeSinceTheLastTick() {
        Ticker ticker = new Ticker();
        int[] ticks = new int[1];
        ticker.onTick.add((rs.lib.mp.event.Event e) -> ticks[0]++);
        ticker.setEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, ticks[0]);
        // Three ticks in 100 ms and a delta of 33 ms both match a period of about 33 ms.
        assertEquals(33, ticker.deltaMs);
        ticker.setEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, ticks[0]);
    }
}
