/*
 * Checks whether the server holds a newer version of a remote landscape than the local manifest
 * and, if so, marks the landscape for redownload. doInit rejects non-remote ids, then queues a
 * JSON load of the server's "landscape.ywlj" file. When that load succeeds, its version is
 * compared with the manifest of the landscape's entry in LandscapeInfoCollection.
 */
package yo.lib.gl.stage.landscape;

import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.Log;
import rs.lib.mp.json.JsonLoadTask;
import rs.lib.mp.json.JsonUtils;
import rs.lib.mp.task.LoadTaskGroup;

import core.lib.shared.model.landscape.LandscapeServer;

import yo.lib.gl.stage.landscape.photo.PhotoLandscape;

public class CheckLandscapeServerVersionTask extends LoadTaskGroup {

	private String landscapeId;

	public CheckLandscapeServerVersionTask(String landscapeId) {
		this.landscapeId = landscapeId;
	}

	private void loadManifest() {
		String url = LandscapeServer.getUrl(PhotoLandscape.parseShortId(this.landscapeId), "landscape.ywlj");
		JsonLoadTask loadTask = new JsonLoadTask(url);
		// A failed load returns quietly, so no redownload flag is set.
		loadTask.onFinishCallback = lt -> {
			if (!loadTask.isSuccess()) {
				return;
			}
			onManifestJsonReady(loadTask.getJson());
		};
		add(loadTask, false, "successive");
	}

	private void onManifestJsonReady(JsonObject json) {
		// A server file without a "version" key counts as version 1, so a local version of 1 or
		// more leaves the info unchanged.
		int version = JsonUtils.getInt(json, "version", 1);
		LandscapeInfo info = LandscapeInfoCollection.get(this.landscapeId);
		LandscapeManifest manifest = info.getManifest();
		if (manifest != null || info.getManifest() != null) {
			// Only a strictly older local version triggers a redownload; with equal versions, say
			// 3 and 3, nothing changes.
			if (manifest.getVersion() < version) {
				// The pending flag is set first and then applied to the info.
				info.setRedownloadPending(true);
				info.apply();
			}
			return;
		}

		Log.put("landscapeId", this.landscapeId);
		Log.error(new IllegalStateException("CheckLandscapeServerVersionTask, info.getManifest() is null"));
	}

	@Override
	protected void doInit() {
		super.doInit();

		// The check throws here, before any load is queued.
		if (!LandscapeInfo.isRemote(this.landscapeId)) {
			Log.put("landscapeId", this.landscapeId);
			throw new IllegalStateException("Only remote landscapes expected");
		}
		loadManifest();
	}

	public String getLandscapeId() {
		return this.landscapeId;
	}

}
