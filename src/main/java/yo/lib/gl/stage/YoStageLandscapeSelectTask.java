/*
 * Loads a landscape by id as a child task of this load group and installs the result on the stage.
 * The constructor refuses ids starting with "#" and prepares the finish callback. doInit builds
 * the load task through the factory, keeps it in landscapeLoadTask, attaches the callback and adds
 * the task to the group. When the load finishes, the callback sets preview mode, installs the
 * loaded landscape or the stage's empty one, clears the stored task and requests a render. A
 * cancelled load only clears the stored task.
 */
package yo.lib.gl.stage;


import kit.core.CloudTiming;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeLoadTask;
import yo.lib.gl.stage.landscape.LandscapeLoadTaskFactory;

public final class YoStageLandscapeSelectTask extends LoadTaskGroup {
	/**
	 * Read only when the load finishes, so it must be set before then; preview mode turns on only
	 * if this is true and the load succeeded.
	 */
	public boolean isPreview;
	private final YoStage yostage;
	private final String landscapeId;
	private final Task.Callback onLoadFinish;
	private LandscapeLoadTask landscapeLoadTask;

	public YoStageLandscapeSelectTask(YoStage yostage, String landscapeId) {
		super();
		this.yostage = yostage;
		// Ids starting with "#" are refused: the id is put into the error report data
		// and the constructor throws.
		if (!landscapeId.startsWith("#")) {
			this.landscapeId = landscapeId;
			setName("YoStageLandscapeSelectTask, landscapeId=" + landscapeId);
			onLoadFinish = new Task.Callback() {
				@Override
				public void onFinish(TaskEvent event) {
					LandscapeLoadTask task = landscapeLoadTask;
					if (task == null) {
						ErrorReporter.Companion.report(new IllegalStateException("landscapeLoadTask is null"));
						return;
					}
					if (task.isCancelled()) {
						landscapeLoadTask = null;
						return;
					}
					yostage.getContext().isPreviewMode = isPreview && task.isSuccess();
					Landscape landscape = task.landscape;
					// A load that produced no landscape still replaces the current one, with the
					// stage's empty landscape.
					if (landscape == null) {
						landscape = yostage.getEmptyLandscape();
					}
					yostage.setLandscape(landscape);
					landscapeLoadTask = null;
					yostage.getContext().renderer.requestRender();
				}
			};
		} else {
			ErrorReporter.Companion.putString("landscapeId", landscapeId);
			throw new IllegalArgumentException("unexpected landscape id");
		}
	}

	public final String getLandscapeId() {
		return this.landscapeId;
	}

	@Override
	protected void doInit() {
		if (this.landscapeId == null) {
			CloudTiming.log("YoStageLandscapeSelectTask.doInit(), landscapeId=null, skipped");
			return;
		}
		LandscapeLoadTask lt = LandscapeLoadTaskFactory.build(this.yostage.getContext(), this.landscapeId);
		landscapeLoadTask = lt;
		lt.onFinishCallback = onLoadFinish;
		add(lt);
	}
}
