package app.host;

/**
 * A hosted fragment that is asked first about a back press, and whether the system may restore it.
 */
public interface FragmentBackHandler {
    /** True when the fragment has consumed the back press. */
    boolean doBackPressed();

    /** False when a fragment restored by the system must be replaced by a fresh one. */
    boolean canRestore();
}
