package rs.lib.mp.pixi;

/**
 * A task that loads a texture; {@link #texture} holds it once loaded.
 */
public abstract class LoadTask extends rs.lib.mp.task.LoadTask {
    public Object texture;
}
