package yo.lib.gl.stage.landscape.photo;

import rs.lib.mp.task.LoadTaskGroup;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeViewInfo;

/**
 * Makes the view of a photo landscape once its manifest is loaded: a PhotoLandscapeView of the
 * manifest's default view, whose photo loads within the landscape's preload.
 */
public class PhotoViewsController extends LandscapePart {
    public void afterManifestPreload(LoadTaskGroup preloadTask) {
        LandscapeInfo info = landscape.info;
        PhotoLandscapeView view = new PhotoLandscapeView(landscape, new LandscapeViewInfo(info, info.getManifest().getDefaultView()));
        landscape.setView(view);
        PhotoLoadTask task = new PhotoLoadTask(view);
        view.getPhotoLand().setLoadTask(task);
        preloadTask.add(task);
    }
}
