package kit.core.stage.actor;

import core.gl.scene.actor.Actor;
import kit.base.sound.LoopSound;
import kit.core.script.Script;

/**
 * Moves an actor across the land at its vx (px per second) times speedFactor, and finishes once
 * it has passed maxX (moving right) or minX (moving left). The loop sound, if any, plays while the
 * script runs and plays, louder the nearer the actor is to the middle of the land (silent at a
 * margin past either edge).
 */
public class ActorScript extends Script {
    public float minX;
    public float maxX;
    public float landWidth;
    public float margin;
    public float speedFactor = 1;
    public LoopSound sound;
    private final Actor actor;

    public ActorScript(Actor actor) {
        this.actor = actor;
    }

    @Override
    protected void doStart() {
        updateSound();
    }

    @Override
    protected void doPlay(boolean play) {
        updateSound();
    }

    @Override
    protected void doTick(long dt) {
        float x = actor.getScreenX() + actor.vx * speedFactor * dt / 1000f;
        actor.setScreenX(x);
        if (actor.vx > 0 && x > maxX || actor.vx < 0 && x < minX) {
            finish();
            return;
        }
        updateSound();
    }

    @Override
    protected void doFinish() {
        updateSound();
    }

    private void updateSound() {
        if (sound == null) {
            return;
        }
        float half = landWidth / 2;
        float volume = 1 - Math.abs(actor.getScreenX() - half) / (half + margin);
        sound.setVolume(Math.max(0, Math.min(1, volume)));
        sound.setPlay(isRunning() && isPlay());
    }
}
