package rs.lib.mp.gl.load;

import rs.lib.mp.pixi.LoadTask;

/**
 * Makes a new load task for a texture, each time it must be (re)loaded.
 */
public interface LoadTaskBuilder {
    LoadTask create();
}
