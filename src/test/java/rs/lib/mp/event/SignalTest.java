/*
 * Checks Signal dispatch. Listeners run in the order they were added, and one removed during a
 * dispatch is skipped if its turn has not come. A once listener runs a single time. Listeners are
 * matched by equals when added, removed or looked up.
 */
package rs.lib.mp.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SignalTest {
    @Test
    public void dispatchCallsInOrderAndSkipsListenersRemovedMeanwhile() {
        Signal<DataEvent> signal = new Signal<>();
        List<String> calls = new ArrayList<>();
        EventListener<DataEvent> c = e -> calls.add("c" + e.getDelta());
        EventListener<Event> b = e -> {
            calls.add("b");
            signal.remove(c);
        };
        EventListener<Object> a = new EventListener<Object>() {
            @Override
            public void onEvent(Object e) {
                calls.add("a");
                signal.remove(this);
            }
        };
        signal.add(a);
        signal.add(b);
        signal.add(c);
        // In the first dispatch, a runs and removes itself, then b runs and removes c before c's
        // turn, so c never runs. The second dispatch finds only b, which gives a, b, b.
        signal.dispatch(new DataEvent("change", 1));
        signal.dispatch(new DataEvent("change", 2));
        assertEquals(Arrays.asList("a", "b", "b"), calls);
    }

    @Test
    public void onceAndFunctionListenersAreFoundByEquality() {
        Signal<Object> signal = new Signal<>();
        int[] count = new int[2];
        signal.once(e -> count[0]++);
        Function1<Object, Unit> f = new Counter(count);
        signal.add(f);
        // This Counter equals f, so the add is ignored: two dispatches raise count[1] by two, not
        // four.
        signal.add(new Counter(count));
        signal.dispatch(null);
        signal.dispatch(null);
        assertEquals(1, count[0]);
        assertEquals(2, count[1]);
        // A different Counter that is equal to f removes f.
        signal.remove(new Counter(count));
        assertFalse(signal.has(f));
    }

    private static final class Counter implements Function1<Object, Unit> {
        private final int[] count;

        Counter(int[] count) {
            this.count = count;
        }

        @Override
        public Unit invoke(Object o) {
            count[1]++;
            return Unit.INSTANCE;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Counter && ((Counter) o).count == count;
        }

        @Override
        public int hashCode() {
            // Every Counter hashes alike, which keeps hashCode consistent with equals for Counters
            // that share an array.
            return 1;
        }
    }
}
