package rs.lib.mp.event;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A list of listeners called in the order they were added when {@link #dispatch} runs.
 * A listener is an {@link EventListener} or a Kotlin function (lambda or function reference);
 * listeners are found by equals(), so an equal function reference removes the one added before.
 * A listener removed during a dispatch is not called by the rest of that dispatch, and one added
 * during a dispatch is first called by the next one.
 */
public class Signal<T> {
    private final ArrayList<Entry> entries = new ArrayList<>();

    public void add(EventListener<? super T> listener) {
        addEntry(listener, false);
    }

    public void add(Function1<? super T, Unit> listener) {
        addEntry(listener, false);
    }

    /**
     * Adds a listener that is removed before its first call.
     */
    public void once(EventListener<? super T> listener) {
        addEntry(listener, true);
    }

    public void remove(EventListener<? super T> listener) {
        removeEntry(listener);
    }

    public void remove(Function1<? super T, Unit> listener) {
        removeEntry(listener);
    }

    public boolean has(EventListener<? super T> listener) {
        return indexOf(listener) != -1;
    }

    public boolean has(Function1<? super T, Unit> listener) {
        return indexOf(listener) != -1;
    }

    @SuppressWarnings("unchecked")
    public void dispatch(T e) {
        if (entries.isEmpty()) {
            return;
        }
        Entry[] snapshot = entries.toArray(new Entry[0]);
        for (Entry entry : snapshot) {
            if (!entries.contains(entry)) {
                continue;
            }
            if (entry.once) {
                entries.remove(entry);
            }
            if (entry.listener instanceof EventListener) {
                ((EventListener<T>) entry.listener).onEvent(e);
            } else {
                ((Function1<T, Unit>) entry.listener).invoke(e);
            }
        }
    }

    private void addEntry(Object listener, boolean once) {
        if (indexOf(listener) == -1) {
            entries.add(new Entry(listener, once));
        }
    }

    private void removeEntry(Object listener) {
        int i = indexOf(listener);
        if (i != -1) {
            entries.remove(i);
        }
    }

    private int indexOf(Object listener) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).listener.equals(listener)) {
                return i;
            }
        }
        return -1;
    }

    private static final class Entry {
        final Object listener;
        final boolean once;

        Entry(Object listener, boolean once) {
            this.listener = listener;
            this.once = once;
        }
    }
}
