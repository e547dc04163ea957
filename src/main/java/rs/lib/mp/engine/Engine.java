/*
 * Gives each thread one lazily made Engine whose Animator keeps a list of running FloatAnimators.
 * One self-reposting Runnable on the thread's handler calls update every 16 ms while the list is
 * non-empty; add starts that chain with the first animator and remove cancels it with the last.
 */
package rs.lib.mp.engine;

import android.os.SystemClock;

import java.util.ArrayList;

import rs.lib.mp.Threads;
import rs.lib.mp.animator.FloatAnimator;
import rs.lib.mp.thread.ThreadController;

/**
 * The engine of one thread: its animator, which steps the running FloatAnimators of the thread
 * every 16 ms, and on each frame (or when told to update).
 */
public final class Engine {
    /**
     * withInitial makes an Engine the first time a thread asks and returns that same one
     * afterwards on that thread.
     */
    private static final ThreadLocal<Engine> instances = ThreadLocal.withInitial(Engine::new);

    private final Animator animator = new Animator();

    private Engine() {
    }

    public static Engine getInstance() {
        return instances.get();
    }

    public Animator getAnimator() {
        return animator;
    }

    public static final class Animator {
        private static final long STEP_MS = 16;

        private final ArrayList<FloatAnimator> running = new ArrayList<>();
        private final ThreadController thread = Threads.currentOrMain();
        private final Runnable step = this::step;

        public void add(FloatAnimator animator) {
            if (running.contains(animator)) {
                return;
            }
            running.add(animator);
            // Posting only when the list grows from empty to one keeps a single chain of steps.
            if (running.size() == 1) {
                thread.getHandler().postDelayed(step, STEP_MS);
            }
        }

        public void remove(FloatAnimator animator) {
            running.remove(animator);
            if (running.isEmpty()) {
                thread.getHandler().removeCallbacks(step);
            }
        }

        /**
         * Moves every running animator to the present time.
         */
        public void update() {
            long now = SystemClock.uptimeMillis();
            // Iterates a copy, so an animator that removes itself or adds another during update
            // does not break the loop.
            for (FloatAnimator a : running.toArray(new FloatAnimator[0])) {
                a.update(now);
            }
        }

        private void step() {
            update();
            if (!running.isEmpty()) {
                thread.getHandler().postDelayed(step, STEP_MS);
            }
        }
    }
}
