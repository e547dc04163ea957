/*
 * Builds a landscape from the class registered in LandscapeInfoCollection for an id, then adds
 * that landscape's preload task to this group.
 */
package yo.lib.gl.stage.landscape;

import rs.lib.mp.RsError;
import rs.lib.mp.task.LoadTaskEvent;

import yo.lib.gl.stage.landscape.context.LandscapeContext;

public class LandscapeClassLoadTask extends LandscapeLoadTask {
    private String myLandscapeId;

    public LandscapeClassLoadTask(LandscapeContext context, String landscapeId) {
        super(context, landscapeId);
        myLandscapeId = landscapeId;
        setName("LandscapeClassLoadTask, landscapeId=" + landscapeId);
    }

    @Override
    protected void doFinish(LoadTaskEvent e) {
        super.doFinish(e);

        // A load cancelled after it has started disposes the partly built landscape and clears the
        // field, so callers see null.
        if (this.isCancelled() && this.isStarted()) {
            this.landscape.dispose();
            this.landscape = null;
        }
    }

    @Override
    protected void doInit() {
        super.doInit();
        LandscapeInfo info = LandscapeInfoCollection.get(myLandscapeId);
        // An unknown id ends the task with an error instead of throwing.
        if (info == null) {
            errorFinish(new RsError("error", "LandscapeClassLoadTask.doInit(), LandscapeInfo not found, id=" + myLandscapeId));
            return;
        }

        Class<? extends Landscape> landscapeClass = info.getLandscapeClass();
        // SkyLandscape is built with the context directly and returns early, without init or a
        // preload task.
        if (landscapeClass == SkyLandscape.class) {
            landscape = new SkyLandscape(context);
            return;
        }
        try {
            // Any other class needs a no-argument constructor, and instantiation failures are
            // rethrown unchecked.
            landscape = landscapeClass.newInstance();
        }
        catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        landscape.init(context, info);
        add(landscape.createPreloadTask(), false);
    }
}
