/*
 * Checks that a TaskFinishUnsubscriber registered on a task's finish signal takes itself off that
 * signal while the finish is being dispatched. It also checks that a listener added after it still
 * gets the event exactly once.
 */
package app.gl.fade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.ManualTask;

@RunWith(RobolectricTestRunner.class)
public class TaskFinishUnsubscriberTest {
    @Test
    public void removesOnlyItselfWhileTheFinishIsDispatched() {
        ManualTask task = new ManualTask();
        TaskFinishUnsubscriber unsubscriber = new TaskFinishUnsubscriber(task);
        // A one-element array lets the lambda count calls, since Java lambdas capture only
        // effectively final locals.
        int[] after = new int[1];
        EventListener<Event> next = e -> after[0]++;
        task.onFinishSignal.add(unsubscriber);
        task.onFinishSignal.add(next);
        task.start();
        task.done();
        assertFalse(task.onFinishSignal.has(unsubscriber));
        assertEquals(1, after[0]);
    }
}
