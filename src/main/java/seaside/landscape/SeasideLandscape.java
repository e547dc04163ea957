/*
 * Builds the seaside landscape. It sets the seaside climate and creates a parallax view with a sky
 * part and a land part. A season book on the land is filled with sea, waves, ships, cutters,
 * birds, airplanes, balloons, a pumpkin and, when enabled, the egg hunt. When a sound manager
 * exists it also owns a sea sound controller, keeps its play state in step with the landscape, and
 * disposes it before the base dispose.
 */
package seaside.landscape;

import rs.lib.mp.Range;

import seaside.landscape.parts.CutterGroup;
import seaside.landscape.ships.ShipPart;

import yo.lib.gl.effects.halloween.HalloweenPumpkinPart;
import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.airplane.AirplanesPart;
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.gl.stage.sky.ClassicSkyPart;
import yo.lib.mp.model.location.climate.ClimateId;

public class SeasideLandscape extends Landscape {
	private SeaSoundController seaSound;
	/**
	 * Public handle to the cutter group that doInit adds to the season book.
	 */
	public CutterGroup extraPart;
	
	
	@Override
	protected void doInit()
	{
		this.setClimateId(ClimateId.SEASIDE);
		LandscapeView view = new LandscapeView(this);
		view.setParallaxFocalLength(1.0f);
		view.setParallaxDistanceToLand(200);
		this.setView(view);
		
		view.addSkyPart(new ClassicSkyPart("sky"));
		LandPart land = new LandPart("land");
		view.addLandPart(land);
		
		SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
		book.setServerResidenceForNativeLandscape(this, 0);
		land.add(book);
		book.add(new SeaBirds());
		
		book.add(new SeaWaves());

		LandscapePart part;

		// sea
		part = new SeaPart();
		// Parallax distances set the layer depth: the sea at 300 and the ships at the larger 500.
		part.setParallaxDistance(300);
		book.add(part);
		
		// ships
		part = new ShipPart();
		part.setParallaxDistance(500);
		book.add(part);
		
		// cutter
		CutterGroup group = new CutterGroup();
		book.add(group);
		extraPart = group;
		
		// gulls
		BirdsPart birds = new BirdsPart(300, "birds", "sea_mc");
		birds.birdType = "seagull";
		book.add(birds);
		birds.setVectorHeight(20);
		
		//airplanes
		AirplanesPart airplanesPart = new AirplanesPart();
		// Airplanes are limited to a y range of 400 to 750 and a distance range of 1000 to 2500,
		// and are drawn white.
		airplanesPart.yRange = new Range(400, 750);
		airplanesPart.distanceRange = new Range(1000, 2500);
		airplanesPart.identityDistance = 1000;
		airplanesPart.identityScale = 0.2f;
		airplanesPart.color = 0xFFFFFF;
		book.add(airplanesPart);
		
		BalloonsPart ballons = new BalloonsPart("balloons", "backLand_mc");
		// The ground level is given in vector units and multiplied by the view's vector scale, so
		// 855 at scale 2 becomes 1710.
		ballons.setGroundLevel(855 * getView().getVectorScale());
		book.add(ballons);
		
		HalloweenPumpkinPart pumkin = new HalloweenPumpkinPart(200);
		pumkin.x = 677;
		pumkin.y = 943;
		pumkin.scaleRadiusPercent = 0.1f;
		pumkin.identityScale = 0.75f;
		book.add(pumkin);
		
		// The egg hunt part is added only when the context's egg-hunt model is enabled.
		if (this.getContext().eggHuntModel.isEnabled()) {
			book.add(new EggHuntPart());
		}
		
		// sound
		if (this.getContext().soundManager != null) {
			this.seaSound = new SeaSoundController(this.getContext());
			// Play state is set before start so the first sound update already knows whether to
			// play.
			this.seaSound.setPlay(this.isPlay());
			this.seaSound.start();
		}
	}

	@Override
	protected void doDispose() {
		// seaSound stays null when no sound manager was present, so both dispose and play changes
		// must check it.
		if (this.seaSound != null) {
			this.seaSound.dispose();
			this.seaSound = null;
		}
		super.doDispose();
	}

	@Override
	protected void doContentPlay(boolean value) {
		super.doContentPlay(value);
		if (this.seaSound != null) {
			this.seaSound.setPlay(value);
		}
	}

}
