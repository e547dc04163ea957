package rs.lib.mp.event;

/**
 * Listener of a {@link Signal}. A Java interface, so Java lambdas, Kotlin SAM lambdas and
 * {@code object :} expressions all implement it.
 */
public interface EventListener<T> {
    void onEvent(T e);
}
