package kit.core.script;

/**
 * A behaviour run over time: started once, ticked with the clock time (ms) while it runs and
 * plays, ended by itself ({@link #finish()}) or by {@link #cancel()}. Either end is told to
 * {@link #onFinishCallback}. A new script is paused until {@link #setPlay(boolean)}.
 */
public abstract class Script {
    public interface Callback {
        void onEvent(Script script);
    }

    public Callback onFinishCallback;
    private boolean running;
    private boolean finished;
    private boolean cancelled;
    private boolean play;
    private long lastTime = -1;

    public void start() {
        if (running || finished) {
            return;
        }
        running = true;
        doStart();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPlay() {
        return play;
    }

    /**
     * A pause does not count as elapsed time: the first tick after resuming moves nothing.
     */
    public void setPlay(boolean play) {
        if (this.play == play) {
            return;
        }
        this.play = play;
        lastTime = -1;
        doPlay(play);
    }

    public void tick(long time) {
        if (!running || !play) {
            return;
        }
        long dt = lastTime == -1 ? 0 : time - lastTime;
        lastTime = time;
        doTick(dt);
    }

    public void cancel() {
        if (!running) {
            return;
        }
        cancelled = true;
        end();
    }

    protected void finish() {
        if (running) {
            end();
        }
    }

    private void end() {
        running = false;
        finished = true;
        doFinish();
        if (onFinishCallback != null) {
            onFinishCallback.onEvent(this);
        }
    }

    protected void doStart() {
    }

    protected void doPlay(boolean play) {
    }

    protected void doTick(long dt) {
    }

    protected void doFinish() {
    }
}
