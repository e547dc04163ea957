/*
 * Steps a MovieClip by posting one Runnable on the handler of the thread captured at construction;
 * that Runnable reposts itself after each frame. setPlaying starts and stops this chain, reset
 * also rewinds to frame 0, and the looping flag decides whether the end wraps or halts.
 */
package rs.lib.mp.display;

import rs.lib.mp.Threads;
import rs.lib.mp.thread.ThreadController;

/**
 * Plays a MovieClip at frameSpeed frames a second on the thread it was made on; without looping
 * it stops at the last frame.
 */
public class SpritePlayer {
    private final MovieClip clip;
    private final ThreadController thread = Threads.currentOrMain();
    /**
     * A single Runnable instance, so removeCallbacks matches exactly the one that was posted.
     */
    private final Runnable step = this::step;
    private int frameSpeed = 30;
    private boolean playing;
    private boolean looping = true;

    public SpritePlayer(MovieClip clip) {
        this.clip = clip;
    }

    public MovieClip getTimeline() {
        return clip;
    }

    public void setFrameSpeed(int frameSpeed) {
        this.frameSpeed = frameSpeed;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setFrame(int frame) {
        clip.gotoFrame(frame);
    }

    public void setPlaying(boolean playing) {
        if (this.playing == playing) {
            return;
        }
        this.playing = playing;
        thread.getHandler().removeCallbacks(step);
        if (playing) {
            // Delay in whole ms: frameSpeed 30 gives 33, and 0 or less counts as 1, giving 1000.
            thread.getHandler().postDelayed(step, 1000L / Math.max(1, frameSpeed));
        }
    }

    /**
     * Stops on the first frame.
     */
    public void reset() {
        setPlaying(false);
        clip.gotoFrame(0);
    }

    public void dispose() {
        setPlaying(false);
    }

    private void step() {
        int next = clip.getFrame() + 1;
        if (next >= clip.getFrames().length) {
            // With 4 frames, after frame 3 next is 4: without looping, playing is cleared, nothing
            // is posted and the clip rests on frame 3.
            if (!looping) {
                playing = false;
                return;
            }
            next = 0;
        }
        clip.gotoFrame(next);
        thread.getHandler().postDelayed(step, 1000L / Math.max(1, frameSpeed));
    }
}
