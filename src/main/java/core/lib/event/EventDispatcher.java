package core.lib.event;

import rs.lib.mp.event.Signal;

/**
 * A Signal under the name that some models use.
 */
public class EventDispatcher<T> extends Signal<T> {
}
