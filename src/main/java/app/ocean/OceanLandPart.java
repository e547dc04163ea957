/*
 * Land part that shows the ocean as a WaterLayer. doInit creates the layer. The preload task runs
 * an ocean sound load and a WaterLayerLoadTask in one group, capped by a 2000 ms TimeoutTask.
 * doAttach sizes the layer to the land and adds it to the content container, and doDispose
 * disposes it. The sound controller is attached to the layer only when the sound load succeeds.
 */
package app.ocean;

import kit.base.render.ScreenTexture;
import kit.base.task.TimeoutTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.LibGlobals;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.task.BuilderTask;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskBuilder;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.thread.ThreadController;

import yo.lib.gl.effects.water.real.OceanSoundController;
import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.gl.effects.water.real.WaterLayerLoadTask;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContext;

final public class OceanLandPart extends LandscapePart {
	/**
	 * Created in doInit. doAttach, doDispose and the preload task all use it, so doInit must run
	 * first.
	 */
	public WaterLayer waterLayer;

	public OceanLandPart() {
	}

	public final WaterLayer getWaterLayer() {
		return this.waterLayer;
	}

	protected void doAttach() {
		super.doAttach();
		ScreenTexture screenTextureObject = getView().getScreenTextureObject();
		// Attaching needs the view's screen texture. Without one it throws IllegalStateException
		// instead of adding the layer.
		if (screenTextureObject != null) {
			this.waterLayer.setScreenTextureObject(screenTextureObject);
			this.waterLayer.setX(0.0f);
			this.waterLayer.setY(0.0f);
			// The layer covers the whole land, starting at (0, 0).
			this.waterLayer.setSize(getLandscape().getLand().getWidth(), getLandscape().getLand().getHeight());
			DisplayObjectContainer contentContainer = getContentContainer();
			contentContainer.addChild(this.waterLayer);
			return;
		}
		throw new IllegalStateException("Required value was null.");
	}

	protected void doDispose() {
		this.waterLayer.dispose();
	}

	protected void doInit() {
		super.doInit();
		this.waterLayer = new WaterLayer(getView());
	}

	protected Task doCreatePreloadTask() {
		LoadTaskGroup group = new LoadTaskGroup();
		group.setName("OceanLand.preloadTask");
		LandscapeContext context = getContext();
		ThreadController threadController = LibGlobals.getThreadController();
		OceanSoundTaskFactory taskFactory = new OceanSoundTaskFactory(this, context);
		// The sound load task is wrapped in a BuilderTask with the library thread controller, so
		// the factory's build method creates it.
		group.add(new BuilderTask(threadController, taskFactory));

		group.add(new WaterLayerLoadTask(this.waterLayer));
		// The 2000 ms limit applies to the whole group, both the sound load and the water load.
		return new TimeoutTask(2000L, group);
	}

	static final class OceanSoundTaskFactory implements TaskBuilder {
		final OceanLandPart landPart;
		final LandscapeContext context;

		/**
		 * Finish callback for the sound load. On success it hands the loaded controller to the
		 * water layer; otherwise the layer keeps no sound controller. It returns Unit as Function1
		 * requires.
		 */
		static final class OnSoundLoaded extends Lambda<Unit> implements Function1<TaskEvent, Unit> {
			final OceanSoundController.LoadTask task;
			final OceanSoundTaskFactory factory;

			OnSoundLoaded(OceanSoundController.LoadTask task, OceanSoundTaskFactory taskFactory) {
				super(1);
				this.task = task;
				this.factory = taskFactory;
			}

			@Override
			public Unit invoke(TaskEvent it) {
				if (this.task.isSuccess()) {
					this.factory.landPart.getWaterLayer().setSoundController(this.task.getSoundController());
				}
				return Unit.INSTANCE;
			}
		}

		OceanSoundTaskFactory(OceanLandPart landPart, LandscapeContext context) {
			this.landPart = landPart;
			this.context = context;
		}

		public Task build() {
			// The load task takes the context and the part's sound manager.
			OceanSoundController.LoadTask soundLoadTask = new OceanSoundController.LoadTask(this.context, this.landPart.getSoundManager());
			soundLoadTask.setOnFinishCallbackFun(new OnSoundLoaded(soundLoadTask, this));
			return soundLoadTask;
		}
	}
}
