/*
 * Background task that deletes a landscape's local directory, which it finds from the short id
 * parsed out of the full landscape id. A failed delete is not thrown: the directory path and an
 * error are logged instead. Finishing does nothing.
 */
package yo.lib.gl.stage.landscape;

import java.io.File;

import main.data.landscape.local.files.LandscapeFileManager;

import rs.lib.mp.Log;
import rs.lib.mp.task.TaskResult;
import rs.lib.mp.file.FileUtils;
import rs.lib.mp.file.AsyncTask;

import yo.lib.gl.stage.landscape.photo.PhotoLandscape;

public class RemoveLandscapeFilesTask extends AsyncTask<Object> {
	private final String myLandscapeId;

	public RemoveLandscapeFilesTask(String landscapeId) {
		myLandscapeId = landscapeId;
	}

	@Override
	protected void doRun() {
		String shortId = PhotoLandscape.parseShortId(myLandscapeId);
		String dirPath = LandscapeFileManager.getDirPath(shortId);
		File dir = new File(dirPath);
		if (!FileUtils.delete(dir)) {
			Log.put("downloadDir", dir.getAbsolutePath());
			Log.error(new IllegalStateException("landscape delete failed"));
		}
	}

	@Override
	protected void doFinish(TaskResult result) {

	}
}
