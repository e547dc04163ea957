/*
 * Builds the bridge scene. doInit creates a LandscapeView with sky, land and skyline, then fills a
 * SpriteTreeSeasonBook with scenery layers, water, animals, aircraft and seasonal props. The
 * landscape also owns a DynamicWindModel and, when the context has a sound manager, a
 * LandscapeSoundController that is fed that wind model. doContentPlay forwards the play state to
 * both, and doDispose releases them. windModel is set to null on dispose, so getWindModel returns
 * null after that.
 */
package app.bridge;

import java.util.ArrayList;

import rs.lib.mp.FloatRange;
import rs.lib.mp.display.FloatPoint;

import app.core.weather.landscape.bridge.snowdrift.SnowDriftPart;
import app.core.weather.landscape.bridge.ice.IceSheetPart;
import app.core.weather.landscape.bridge.forest.ForestEdgePart;

import yo.lib.gl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.SkyLine;
import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.SnowmanPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.gl.stage.landscape.parts.horse.HorseWalkingArea;
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsesPart;
import yo.lib.gl.stage.sky.ClassicSkyPart;
import yo.lib.gl.stage.util.DynamicWindModel;

public class BridgeLandscape extends Landscape {
	private DynamicWindModel windModel;
	private LandscapeSoundController soundController;
	/**
	 * Public handle on the forest edge part. It is assigned in doInit and is null before doInit
	 * runs.
	 */
	public ForestEdgePart sidePart;
	/**
	 * Defines one walking area that spans vector x 0 to 500 at y 825. It can be entered only from
	 * the left. The horses get distance and parallax 600, the same as the far static layers, and a
	 * distanceScale of 1.2.
	 */
	private void addWalkingHorses(LandscapePart parent) {

		WalkingHorsesPart horses = new WalkingHorsesPart("horse_mc", "bridge_mc");
		ArrayList<HorseWalkingArea> list = new ArrayList<HorseWalkingArea>();
		HorseWalkingArea wa = new HorseWalkingArea();
		wa.leftEntrance = true;
		wa.rightEntrance = false;
		wa.leftBorder = 0;
		wa.rightBorder = 500;
		wa.y = 825;
		list.add(wa);

		horses.areas = list;
		horses.setDistance(600);
		horses.setParallaxDistance(600);
		horses.distanceScale = 1.2f;

		parent.add(horses);
	}

	@Override
	protected void doInit() {
		LandscapeView view = new LandscapeView(this);
		// The land sits at parallax distance 200, nearer than any part added below, which use 400
		// or 600.
		view.setParallaxDistanceToLand(200);
		setView(view);
		view.addSkyPart(new ClassicSkyPart("sky"));
		LandPart landPart = new LandPart("land");
		view.addLandPart(landPart);

		// Nine skyline vertices in vector coordinates run from x 0 to 960, with y between 680 and
		// 760.
		view.setSkyLine(new SkyLine(new FloatPoint[]{new FloatPoint(0, 745), new FloatPoint(105, 745),
				new FloatPoint(230, 680), new FloatPoint(320, 680), new FloatPoint(480, 760),
				new FloatPoint(630, 730), new FloatPoint(710, 740), new FloatPoint(770, 690),
				new FloatPoint(960, 726)}));

		SpriteTreeSeasonBook seasons = new SpriteTreeSeasonBook("seasonBook");
		seasons.setServerResidenceForNativeLandscape(this, 0);
		landPart.add(seasons);
		// The wind model is created during init and takes the landscape's current play state, so
		// it starts paused or running to match. The same instance is later passed to the sound
		// controller.
		windModel = new DynamicWindModel();
		windModel.setContext(getContext());
		windModel.setPlay(isPlay());
		seasons.add(new BridgeScenePart());
		seasons.add(new IceSheetPart());
		// The near layers use parallax 400 and the far layers use parallax 600. The second
		// constructor number on StaticObjectPart goes down from 800 for the far forest and field
		// to 400 for the bridge, stones and piles.
		LandscapePart part = new SnowDriftPart();
		part.setParallaxDistance(400);
		seasons.add(part);
		sidePart = new ForestEdgePart();
		sidePart.setParallaxDistance(400);
		seasons.add(sidePart);
		// snowInWinter is set on the far forest, far field, far right forest, center ground and
		// right ground layers only.
		StaticObjectPart staticPart = new StaticObjectPart("farForest_mc", 800);
		staticPart.setParallaxDistance(600);
		staticPart.snowInWinter = true;
		seasons.add(staticPart);
		staticPart = new StaticObjectPart("farField_mc", 800);
		staticPart.setParallaxDistance(600);
		staticPart.snowInWinter = true;
		seasons.add(staticPart);
		staticPart = new StaticObjectPart("farRightForest_mc", 800);
		staticPart.setParallaxDistance(600);
		staticPart.snowInWinter = true;
		seasons.add(staticPart);
		staticPart = new StaticObjectPart("centerGround_mc", 600);
		staticPart.setParallaxDistance(600);
		staticPart.snowInWinter = true;
		seasons.add(staticPart);
		part = new StaticObjectPart("smallTrees_mc", 600);
		part.setParallaxDistance(400);
		seasons.add(part);
		part = new StaticObjectPart("pagoda_mc", 600);
		part.setParallaxDistance(400);
		seasons.add(part);
		part = new StaticObjectPart("bridgeReflection_mc", 400);
		part.setParallaxDistance(400);
		seasons.add(part);
		part = new StaticObjectPart("leftWaterStones_mc", 400);
		part.setParallaxDistance(400);
		seasons.add(part);
		part = new StaticObjectPart("rightWaterStones_mc", 400);
		part.setParallaxDistance(400);
		seasons.add(part);
		part = new StaticObjectPart("piles_mc", 400);
		part.setParallaxDistance(400);
		seasons.add(part);
		part = new StaticObjectPart("bridge_mc", 400);
		part.setParallaxDistance(400);
		seasons.add(part);
		part = new PondWaterPart();
		part.setParallaxDistance(400);
		seasons.add(part);
		AirCoveredPart airCoveredPart = new AirCoveredPart("rightGround_mc", 400, 600);
		airCoveredPart.setParallaxDistance(400);
		airCoveredPart.snowInWinter = true;
		seasons.add(airCoveredPart);
		BirdsPart birds = new BirdsPart(300, "birds_mc", "bridge_mc");
		birds.setParallaxDistance(600);
		seasons.add(birds);
		// The birds' vector height is set after the part has been added to the season book.
		birds.setVectorHeight(150);

		AirplanesPart airplanes = new AirplanesPart();
		// Airplanes fly at y between 400 and 700 and at distances from 1000 to 2500.
		airplanes.yRange = new FloatRange(400, 700);
		airplanes.distanceRange = new FloatRange(1000, 2500);
		seasons.add(airplanes);

		BalloonsPart balloons = new BalloonsPart("balloons", "farForest_mc");
		// The ground level is 825 in vector units, the same y as the horse walking area,
		// multiplied by the view's vector scale. For example, a scale of 0.5 gives 412.5. getView
		// returns the view set at the top of doInit.
		balloons.setGroundLevel(825 * getView().getVectorScale());
		seasons.add(balloons);

		// The snowman is placed at vector (720, 850), and its parallax distance is set after it
		// has been added.
		SnowmanPart snowman = new SnowmanPart("snowman");
		snowman.vectorX = 720;
		snowman.vectorY = 850;
		seasons.add(snowman);
		snowman.setParallaxDistance(600);
		addWalkingHorses(seasons);
		HalloweenPumpkinPart pumpkin = new HalloweenPumpkinPart(260);
		pumpkin.x = 920;
		pumpkin.y = 930;
		pumpkin.scaleRadiusPercent = 0.1f;
		pumpkin.identityScale = 1;
		seasons.add(pumpkin);
		// The egg hunt part is added only when the context's egg hunt model is enabled.
		if (getContext().eggHuntModel.isEnabled()) {
			seasons.add(new EggHuntPart());
		}
		// Sound is optional. Without a sound manager, soundController stays null, which is why
		// doDispose and doContentPlay check it. start subscribes to context changes and runs a
		// first sound update.
		if (getContext().soundManager != null) {
			soundController = new LandscapeSoundController(getContext(), windModel);
			soundController.setPlay(isPlay());
			soundController.start();
		}
	}

	public DynamicWindModel getWindModel() {
		return windModel;
	}

	@Override
	protected void doDispose() {
		windModel.dispose();
		windModel = null;
		// The sound controller is disposed before super.doDispose runs.
		if (soundController != null) soundController.dispose();
		super.doDispose();
	}

	@Override
	protected void doContentPlay(boolean value) {
		// The base class handles the parts first, then the wind model and the sound controller
		// follow the same play value.
		super.doContentPlay(value);
		windModel.setPlay(value);
		if (soundController != null) soundController.setPlay(value);
	}
}
