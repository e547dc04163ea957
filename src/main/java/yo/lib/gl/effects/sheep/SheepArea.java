package yo.lib.gl.effects.sheep;

import kit.core.geom.Outline;

/**
 * Where a flock grazes: a polygon in vector units.
 */
public class SheepArea {
    public Outline outline;
}
