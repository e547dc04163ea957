/*
 * Controls a New Year tree symbol. It finds the named child parts, gives the balls random colours,
 * and builds a Garland on the 30-tick ticker with its own period and off phase. It recolours the
 * parts whenever the tree is added to the stage or the landscape light changes. In the dark,
 * tapping the tree plays a switch sound panned by the tree's screen position, and it toggles the
 * night star.
 */
package yo.lib.gl.effects.newyearTree;

import rs.lib.mp.Log;
import core.lib.display.interaction.TapListener;

import rs.lib.mp.audio.SoundPool2;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.InteractionEvent;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.effects.garland.Garland;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class NewyearTree {
	/**
	 * The ball palette. Each ball picks one entry at random, so some colours may repeat.
	 */
	private static final int[] COLORS = {
			0xd62c2c,
			0x952bc2,
			0xd91c73,
			0xe59902,
			0xFFE034,
			0x67A461,
			0x2F45D8,
			0x2987C9,
			0xffffff
	};

	/**
	 * The container must have children named background, branches, starDay, starNight, ballsFront,
	 * ballsBack and garland. The ball and garland children are cast to DisplayObjectContainer.
	 */
	public NewyearTree(LandscapeView lv, DisplayObjectContainer c) {
		myLandscapeView = lv;
		myContainer = c;
		c.name = "newyearTree";

		myBackgroundOb = myContainer.getChildByNameOrNull("background");
		myBranchesOb = myContainer.getChildByNameOrNull("branches");
		myStarDayOb = myContainer.getChildByNameOrNull("starDay");
		myStarNightOb = myContainer.getChildByNameOrNull("starNight");
		myBallsFrontContainer = (DisplayObjectContainer)myContainer.getChildByNameOrNull("ballsFront");
		myBallsBackContainer = (DisplayObjectContainer)myContainer.getChildByNameOrNull("ballsBack");
		updateBallColors();

		DisplayObjectContainer garlandMc = (DisplayObjectContainer)myContainer.getChildByNameOrNull("garland");
		LandscapeContext context = lv.getContext();
		myGarland = new Garland(garlandMc, context.ticker30);
		myGarland.setNewYearMonitor(context.newYearMonitor);
		myGarland.offPhase = 0.9f;
		myGarland.period = 15000;
		myGarland.setStyle(4);
		context.onChange.add(onLandscapeContextChange);
		c.getOnAddedToStage().add(onAdded);
		c.getOnRemovedFromStage().add(onRemoved);

		myContainer.setInteractive(false);
	}

	private void makeTapSound() {
		SoundPool2 soundPool = myLandscapeView.getContext().getSoundPool();
		if (soundPool == null) return;
		myTempPoint.x = 0;
		FloatPoint pt = myContainer.localToGlobal(myTempPoint);
		pt = myLandscapeView.dob.globalToLocal(pt);
		// The tree's origin in landscape-view pixels is mapped from [0, width] to a stereo pan in
		// [-1, 1]. An origin at a quarter of the width gives -0.5.
		float pan = (pt.x / myLandscapeView.getWidth()) * 2 - 1;
		String soundId = "yolib/" + "light_switch_1";
		soundPool.play(soundId, 0.2f, pan, 0);
	}

	private void updateBallColors() {
		updateBallColorsInContainer(myBallsFrontContainer);
		updateBallColorsInContainer(myBallsBackContainer);
	}

	private void updateBallColorsInContainer(DisplayObjectContainer c) {
		int n = c.getChildren().size();
		for (int i = 0; i < n; i++) {
			// Every child of a ball container is cast to a container. Balls without a "color"
			// child keep their own colours.
			DisplayObjectContainer ball = (DisplayObjectContainer)c.getChildAt(i);
			DisplayObject colorOb = ball.getChildByNameOrNull("color");
			if (colorOb != null) {
				float[] ct = colorOb.requestColorTransform();
				// COLORS.length * random, truncated, gives an index from 0 to 8.
				ColorTransformUtils.setColor(ct, COLORS[(int)(COLORS.length * Math.random())]);
				colorOb.applyColorTransform();
			}
		}
	}

	private void updateLight() {
		if (myLandscapeView == null) return;
		boolean dark = myLandscapeView.getContext().light.isDarkForHuman();
		// The tap listener is attached only while it is dark for humans, so taps in daylight do
		// nothing.
		if (myTapListening != dark) {
			myTapListening = dark;
			if (dark) {
				myTapListener.attach(myContainer, onTap);
			} else {
				myTapListener.detach();
			}
		}

		// airCt holds the "light" transform and ct holds the "ground" transform, both looked up at
		// this tree's distance.
		myLandscapeView.getContext().findColorTransform(airCt, distance, "light");
		myLandscapeView.getContext().findColorTransform(ct, distance, "ground");
		float[] branchCt = this.ct;
		if (dark) {
			// In the dark, branches and balls use a gray of 0x707070 combined with the air light,
			// so they stay dim instead of taking the ground tint.
			ColorTransformUtils.setColor(darkCt, 0x707070);
			ColorTransformUtils.concat(darkCt, airCt, darkCt);

			branchCt = darkCt;
		}

		myBackgroundOb.setColorTransform(this.ct);
		myBranchesOb.setColorTransform(branchCt);
		myStarDayOb.setColorTransform(this.ct);

		// The night star shows only in the dark and only while taps have left it switched on.
		boolean starVisible = dark && myIsStarOn;
		myStarNightOb.setVisible(starVisible);
		if (starVisible) {
			myStarNightOb.setColorTransform(airCt);
		}

		myBallsFrontContainer.setColorTransform(branchCt);
		myBallsBackContainer.setColorTransform(branchCt);

		if (myGarland == null) {
			Log.error("myGarland is null");
		}
		myGarland.updateLight(airCt, dark);
	}

	/**
	 * Removes the tap listener, the context listener and the stage listeners, and disposes the
	 * garland. The object cannot be used afterwards.
	 */
	public void dispose() {
		if (myTapListening) {
			myTapListener.detach();
			myTapListening = false;
			myTapListener = null;
		}
		myGarland.dispose();
		myGarland = null;
		myLandscapeView.getContext().onChange.remove(onLandscapeContextChange);
		myLandscapeView = null;
		myContainer.getOnAddedToStage().remove(onAdded);
		myContainer.getOnRemovedFromStage().remove(onRemoved);
	}

	public DisplayObjectContainer getContainer() {
		return myContainer;
	}

	private EventListener onAdded = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			updateLight();
		}
	};

	private EventListener onRemoved = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
		}
	};
	

	private EventListener onLandscapeContextChange = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			LandscapeContextDelta d = (LandscapeContextDelta)((DataEvent)event).data;
			// Only light changes, or a full change, affect colours or tap state.
			if (d.all || d.light) {
				updateLight();
			}
		}
	};
	
	private TapListener.Callback onTap = new TapListener.Callback() {
		
		@Override
		public void handle(InteractionEvent e) {
			makeTapSound();
			// The tap toggles the star and then recolours everything so the night star's
			// visibility updates at once.
			myIsStarOn = !myIsStarOn;
			updateLight();
		}
	};

	/**
	 * The distance used when looking up the light and ground colour transforms; the owning part
	 * sets it.
	 */
	public float distance = Float.NaN;
	private DisplayObjectContainer myBallsFrontContainer;
	private DisplayObjectContainer myBallsBackContainer;
	private DisplayObject myStarNightOb;
	private DisplayObject myStarDayOb;
	private DisplayObject myBranchesOb;
	private DisplayObject myBackgroundOb;
	private DisplayObjectContainer myContainer;
	private LandscapeView myLandscapeView;
	private Garland myGarland;
	private boolean myTapListening = false;
	private FloatPoint myTempPoint = new FloatPoint();
	private boolean myIsStarOn = true;
	private float[] ct = ColorTransformUtils.create();
	private float[] darkCt = ColorTransformUtils.create();
	private float[] airCt = ColorTransformUtils.create();
	private TapListener myTapListener = new TapListener();

	public void setPlay(boolean value) {
		myGarland.setPlay(value);
		
	}
}
