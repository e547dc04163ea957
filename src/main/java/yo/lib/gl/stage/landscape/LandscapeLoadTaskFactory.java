/*
 * Picks the load task type from the form of a landscape id: absolute paths and URIs load as photo
 * landscapes, and other ids load through their registered class.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;


import rs.lib.mp.Log;
import rs.lib.mp.uri.UriUtils;

import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.photo.PhotoLandscapeLoadTask;

public final class LandscapeLoadTaskFactory {
	public static final LandscapeLoadTaskFactory INSTANCE = new LandscapeLoadTaskFactory();

	private LandscapeLoadTaskFactory() {
	}

	public static final LandscapeLoadTask build(LandscapeContext context, String landscapeId) {
		// Ids that start with "#" are rejected.
		if (landscapeId.startsWith("#")) {
			Log.put("landscapeId", landscapeId);
			throw new IllegalArgumentException("unexpected landscape id");
		}
		Uri uri;
		if (landscapeId.startsWith("/")) {
			uri = Uri.parse("file://" + landscapeId);
		}
		else if (UriUtils.isUri(landscapeId)) {
			uri = Uri.parse(landscapeId);
		}
		else {
			// An id that is neither a path nor a URI is treated as a registered landscape class
			// id.
			return new LandscapeClassLoadTask(context, landscapeId);
		}
		return new PhotoLandscapeLoadTask(context, uri);
	}
}
