package yo.lib.gl.stage;

/**
 * Tells whether a point (stage coordinates) hits something of its own.
 */
public interface IHitPointChecker {
    boolean hitTestPoint(float x, float y);
}
