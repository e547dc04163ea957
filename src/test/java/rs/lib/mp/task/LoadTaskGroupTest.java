/*
 * Checks LoadTaskGroup with ManualTask children, which finish only when done is called. Plain
 * children start with the group, and a child added as "successive" waits for the one before it.
 * The group finishes once, when no child is left unfinished. The tests also cover an empty group,
 * cancel, a child error that fails the group unless the child was added with true, and watcher
 * mode, where added tasks are not started by the group.
 */
package rs.lib.mp.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.RsError;

@RunWith(RobolectricTestRunner.class)
public class LoadTaskGroupTest {
    /**
     * Ends with an error as soon as it is started.
     */
    private static final class Failing extends ManualTask {
        @Override
        protected void doStart() {
            errorFinish(new RsError("error", "failed"));
        }
    }

    @Test
    public void finishesWhenAllChildrenHaveFinishedAndRunsSuccessiveOnesInTurn() {
        LoadTaskGroup group = new LoadTaskGroup();
        ManualTask a = new ManualTask();
        ManualTask b = new ManualTask();
        group.add(a);
        group.add(b, false, "successive");
        int[] finishes = new int[1];
        group.onFinishCallback = e -> finishes[0]++;
        group.start();
        assertTrue(a.isRunning());
        assertFalse(b.isStarted());
        a.done();
        // b starts only once a is done.
        assertTrue(b.isRunning());
        assertFalse(group.isFinished());
        b.done();
        assertTrue(group.isSuccess());
        // The finish callback ran once for the whole group.
        assertEquals(1, finishes[0]);
    }

    @Test
    public void emptyGroupFinishesAtStart() {
        LoadTaskGroup group = new LoadTaskGroup();
        group.start();
        assertTrue(group.isSuccess());
    }

    @Test
    public void cancelFinishesAtOnceAndCancelsChildren() {
        LoadTaskGroup group = new LoadTaskGroup();
        ManualTask child = new ManualTask();
        group.add(child);
        int[] finishes = new int[1];
        group.onFinishSignal.add((TaskEvent e) -> finishes[0]++);
        group.start();
        // cancel finishes the group at once, unsuccessful, cancels its running child and fires the
        // finish signal once.
        group.cancel();
        assertTrue(group.isFinished() && group.isCancelled() && !group.isSuccess());
        assertTrue(child.isCancelled());
        assertEquals(1, finishes[0]);
    }

    @Test
    public void requiredChildErrorFailsTheGroupAndOptionalOneDoesNot() {
        LoadTaskGroup tolerant = new LoadTaskGroup();
        // With true as the second argument, this child's error does not fail the group.
        tolerant.add(new Failing(), true);
        tolerant.start();
        assertTrue(tolerant.isSuccess());

        LoadTaskGroup strict = new LoadTaskGroup();
        ManualTask other = new ManualTask();
        strict.add(other);
        strict.add(new Failing());
        strict.start();
        // A child added without true fails the group with an error and cancels the sibling that is
        // still running.
        assertTrue(strict.isFinished());
        assertNotNull(strict.getError());
        assertTrue(other.isCancelled());
    }

    @Test
    public void watcherStartsWithItsFirstTaskAndFinishesWhenNoneIsLeft() {
        LoadTaskGroup watcher = new LoadTaskGroup();
        watcher.setWatcher(true);
        int[] starts = new int[1];
        int[] finishes = new int[1];
        watcher.onStartSignal.add((TaskEvent e) -> starts[0]++);
        watcher.onFinishSignal.add((TaskEvent e) -> finishes[0]++);
        ManualTask first = new ManualTask();
        watcher.add(first);
        // In watcher mode, adding a task does not start it.
        assertFalse(first.isStarted());
        first.start();
        first.done();
        // The finished child leaves the watcher, and with none left the watcher finishes.
        assertEquals(0, watcher.getChildren().size());
        watcher.add(new ManualTask());
        // The new child starts the watcher a second time, after its one finish.
        assertEquals(2, starts[0]);
        assertEquals(1, finishes[0]);
    }
}
