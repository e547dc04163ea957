/*
 * Loads a photo landscape named by a URI. doInit reuses the LandscapeInfo stored under
 * landscapeId, or creates and stores a new one. It then creates and initialises a PhotoLandscape
 * and adds its preload task as a child. doFinish disposes the landscape when the load did not
 * succeed.
 */
package yo.lib.gl.stage.landscape.photo;

import android.net.Uri;

import rs.lib.mp.task.LoadTaskEvent;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeLoadTask;
import yo.lib.gl.stage.landscape.context.LandscapeContext;

/**
 * Builds the photo landscape of a file, content or remote URI (its info made and kept in
 * LandscapeInfoCollection when new), then runs its preload task.
 */
public class PhotoLandscapeLoadTask extends LandscapeLoadTask {
    private final Uri uri;

    public PhotoLandscapeLoadTask(LandscapeContext context, Uri uri) {
        super(context, uri.toString());
        this.uri = uri;
        setName("PhotoLandscapeLoadTask, uri=" + uri);
    }

    @Override
    protected void doFinish(LoadTaskEvent e) {
        super.doFinish(e);
        // On failure the partly built landscape is disposed and cleared, so the task never keeps a
        // landscape whose preload failed.
        if (!isSuccess() && landscape != null) {
            landscape.dispose();
            landscape = null;
        }
    }

    @Override
    protected void doInit() {
        super.doInit();
        LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
        if (info == null) {
            info = new LandscapeInfo(landscapeId);
            LandscapeInfoCollection.put(info);
        }
        landscape = new PhotoLandscape(uri);
        landscape.init(context, info);
        add(landscape.createPreloadTask(), false);
    }
}
