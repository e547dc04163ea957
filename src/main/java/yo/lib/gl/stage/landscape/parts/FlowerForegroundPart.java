/*
 * Wraps each grandchild of the content container in a WindStick that sways with a force taken from
 * a DynamicWindModel and is tinted with the context color at a fixed distance. Sticks are built
 * when season content attaches and disposed when it detaches. The wind model is subscribed on
 * attach and unsubscribed on detach. Layout centers the content over the scaled land at the land's
 * bottom, and parallax shifts the whole part by the projection at myParallaxDistance.
 */
package yo.lib.gl.stage.landscape.parts;

import java.util.ArrayList;
import java.util.List;

import kit.core.CloudTiming;
import core.lib.display.wind.WindStick;
import lib.core.physics.wind.WindUtils;
import kit.core.color.ColorSheetUtils;
import core.graphics.color.ColorTransformSource;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.util.DynamicWindModel;

public class FlowerForegroundPart extends SpriteTreeSeasonBook {
	/**
	 * Fixed distance for every color lookup, independent of the parallax distance.
	 */
	private static final float DISTANCE = 10;
	public float vectorVerticalShift = 0;
	private ArrayList<WindStick> mySticks;
	private ArrayList<Float> myGroupXs;
	private DynamicWindModel myWindModel;
	private float myWindForce = 0;
	/**
	 * On each wind model change the force is recomputed and pushed to every stick.
	 */
	private EventListener onWindSpeedChange = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			myWindForce = computeWindForce();
			int n = mySticks.size();
			for (int i = 0; i < n; i++) {
				WindStick stick = mySticks.get(i);
				stick.setForce(getStickForce());
			}
		}
	};

	/**
	 * Only stores the value; the shift is applied on the next parallax reflection.
	 */
	private float myParallaxDistance = 100;

	public FlowerForegroundPart(String name) {
		super(name);
		myIsLandRole = false;
		mySticks = new ArrayList<WindStick>();
		myGroupXs = new ArrayList<Float>();
		myWindModel = new DynamicWindModel();
	}

	@Override
	protected void doContentAttach() {
		// Sticks must exist before update forces and colors them, and before layout positions the
		// container.
		attachSticks();

		update();

		layout();
	}

	private void update() {
		myWindForce = computeWindForce();

		updateSticks();
	}

	/**
	 * A light-only change recolors the sticks without touching their force.
	 */
	private void updateLight() {
		float[] ct = ColorTransformSource.instance.get().getTransform();
		context.findColorTransform(ct, DISTANCE);

		int n = mySticks.size();
		for (int i = 0; i < n; i++) {
			WindStick stick = mySticks.get(i);
			ColorSheetUtils.applyColorTransform(stick.getColorSheet(), ct);
		}
	}

	private void updateSticks() {
		boolean play = isPlay();
		float[] ct = ColorTransformSource.instance.get().getTransform();
		context.findColorTransform(ct, DISTANCE);

		int n = mySticks.size();
		for (int i = 0; i < n; i++) {
			WindStick stick = mySticks.get(i);
			stick.setPlay(play);

			// Stopped sticks are reset rather than left mid-swing.
			if (!play) stick.reset();
			stick.setForce(myWindForce);
			
			ColorSheetUtils.applyColorTransform(stick.getColorSheet(), ct);
		}
	}

	private float getStickForce() {
		return myWindForce;
	}

	private float computeWindForce() {
		float windSpeed = myWindModel.getSpeed();
		// A NaN speed gives no force. The 1.5 minimum speed is passed to the force computation.
		if (Float.isNaN(windSpeed)) return 0;
		float minWindSpeed = 1.5f;
		return WindUtils.computeForce(windSpeed, minWindSpeed);
	}

	@Override
	protected void doContentDetach() {
		detachSticks();
		myGroupXs.clear();
	}

	private WindStick createStick(DisplayObject dob) {
		WindStick stick = new WindStick(dob);
		stick.setName(dob.name);
		// Length is random in [4, 12).
		stick.setLength((float)(4 + Math.random() * 8));

		float friction = 0.9f;
		stick.setFriction(friction);
		return stick;
	}

	private void attachSticks() {
		List<DisplayObject> tops = getContentContainer().getChildren();
		int n = tops.size();
		for (int i = 0; i < n; i++) {
			// Each top-level child is cast to a container, so the content must be a two-level
			// tree.
			DisplayObjectContainer dobParent = (DisplayObjectContainer)tops.get(i);

			int nChildren = dobParent.getChildren().size();
			for (int j = 0; j < nChildren; j++) {
				DisplayObject dob = dobParent.getChildAt(j);
				// Null children are logged and skipped.
				if (dob == null) {
					CloudTiming.log("FlowerForegroundPart.attachSticks()");
					continue;
				}
				WindStick stick = createStick(dob);
				mySticks.add(stick);
			}
		}
	}

	private void detachSticks() {
		int n = mySticks.size();
		for (int i = 0; i < n; i++) {
			WindStick stick = mySticks.get(i);
			stick.dispose();
		}
		mySticks.clear();
	}

	@Override
	protected void doAttach() {
		// The model gets its context and play state before super.doAttach, so it is ready if
		// content attaches during that call.
		myWindModel.setContext(context);
		myWindModel.onChange.add(onWindSpeedChange);
		myWindModel.setPlay(isPlay());

		super.doAttach();
		reflectParallax();
	}

	@Override
	protected void doDetach() {
		myWindModel.onChange.remove(onWindSpeedChange);
		super.doDetach();
	}

	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta contextDelta) {
		// Base handling runs first; then a full or weather change recomputes forces and colors,
		// while a light-only change just recolors.
		super.doLandscapeContextChange(contextDelta);

		if (contextDelta.all || contextDelta.weather) update();
		else if (contextDelta.light) updateLight();
	}

	@Override
	protected void doDispose() {
		super.doDispose();
		// The model is released after the base disposal, and this part cannot be used again
		// afterwards.
		myWindModel.dispose();
		myWindModel = null;
	}

	@Override
	protected void doLayout() {
		// Nothing is laid out until season content is attached.
		if (!seasonAttached) return;
		layoutSticks();
	}

	private void layoutSticks() {
		LandscapeView stage = getView();
		LandPart land = stage.land;
		float w = land.getWidth();
		float viewportWidth = stage.getWidth();
		// Centers the scaled land: a viewport of 1000 and a land width of 800 at scale 1 give x =
		// 100.
		float x = viewportWidth / 2 - w * land.getScale() / 2;
		getContentContainer().setX(x);

		float y = land.getHeight();
		// The content starts at the land's bottom edge, shifted by vectorVerticalShift in vector
		// units.
		y += vectorVerticalShift * getVectorScale();
		getContentContainer().setY(y);
	}

	@Override
	protected void doPlay(boolean isPlay) {
		super.doPlay(isPlay);

		int n = mySticks.size();
		for (int i = 0; i < n; i++) {
			WindStick stick = mySticks.get(i);
			stick.setPlay(isPlay);
		}

		myWindModel.setPlay(isPlay);
	}

	@Override
	protected void doReflectParallax() {
		// Moves the whole part by the view's projected shift at the parallax distance.
		FloatPoint p = getView().projectShiftAtDistance(myParallaxDistance);
		dob.setX(p.x);
		dob.setY(p.y);
	}

	@Override
	public void setParallaxDistance(float value) {
		myParallaxDistance = value;
	}
}
