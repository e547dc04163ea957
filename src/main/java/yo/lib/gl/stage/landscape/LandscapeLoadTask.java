/*
 * Base group for loading a landscape. It holds the context and the id, and subclasses put the
 * loaded instance in the landscape field.
 */
package yo.lib.gl.stage.landscape;

import rs.lib.mp.task.LoadTaskGroup;

import yo.lib.gl.stage.landscape.context.LandscapeContext;

/**
 * Landscape load task base class
 */
public class LandscapeLoadTask extends LoadTaskGroup {
    protected LandscapeContext context;
    public String landscapeId;
    public Landscape landscape;

    public LandscapeLoadTask(LandscapeContext context, String landscapeId) {
        this.context = context;
        this.landscapeId = landscapeId;
    }
}
