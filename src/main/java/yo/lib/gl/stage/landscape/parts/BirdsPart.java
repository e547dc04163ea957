/*
 * Keeps a BirdHost flock on screen while it is not too dark for humans and the weather allows
 * birds, and disposes of it otherwise. Flock size is random but capped by weather. update runs on
 * attach and on full or light context changes, and detach disposes the host.
 */
package yo.lib.gl.stage.landscape.parts;

import kit.core.CloudTiming;

import app.weather.App;

import moment.model.MomentModelState;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Sprite;

import yo.lib.gl.effects.birds.BirdHost;
import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class BirdsPart extends LandscapePart {
	public String birdType = "crow";
	private BirdHost myHost;
	private int myBirdsMaxCount = 0;
	private float myVectorHeight = 0;
	private float myDistance;

	public BirdsPart(float distance, String parentDobName, String partName) {
		super(parentDobName, partName);
		myDistance = distance;
		// The same distance drives parallax, the color lookup and the bird scale.
		setParallaxDistance(myDistance);
	}

	public boolean processKey() {
		return false;
	}

	private void update() {
		boolean show = !context.light.isDarkForHuman();
		myBirdsMaxCount = 0;
		if (show) myBirdsMaxCount = computeBirdsMaxCount();
		// A computed count of 0 is handled like darkness: the host is removed.
		if (myBirdsMaxCount == 0) show = false;

		updateHostLife(show);

		if (!show) return;

		if (myHost == null) return;

		updateCt();

		myHost.setBirdsMaxNumber(myBirdsMaxCount);
	}

	private void updateCt() {
		context.findColorTransform(myHost.ctv, myDistance);
		myHost.ctvUpdated();
	}

	private int computeBirdsMaxCount() {
		// Gives 4 to 7. A 2% chance then raises it to 12.
		int n = (int)Math.floor(Math.random() * 4 + 4 /* [4, 8) */);
		if (Math.random() < 0.02) n = 12;
		MomentModelState s = context.momentModel.weather;
		// Without weather data the random count stands.
		if (!s.isAvailable) return n;

		float temperature = s.temperature.getValue();
		// No birds below -10 or above 30; a NaN temperature skips this check.
		if (!Float.isNaN(temperature) && (temperature < -10 || temperature > 30)) return 0;

		float windSpeed = s.wind.speed.getValue();
		// Wind above 15 gives no birds; above 10 it forces exactly 5, replacing even a rolled 12.
		if (windSpeed > 10) {
			if (windSpeed > 15) return 0;
			n = 5;
		}

		// Light precipitation caps the count at 5.
		if ("light".equals(s.sky.precipitation.intensity)) n = Math.min(n, 5);

		return n;
	}

	private void updateHostLife(boolean show) {
		// Returns when the host's existence already matches show, so the host is created or
		// disposed only on a change.
		if ((myHost != null) == show) return;

		if (!show) {
			if (myHost != null) {
				myHost.dispose();
				myHost = null;
			}
			return;
		}

		addHost();
	}

	private void addHost() {
		float scale = getVectorScale();
		DisplayObjectContainer parent = getContentContainer();
		if (parent == null) CloudTiming.log("BirdsPart.updateClipLife(), parent instanceof missing");

		LandPart land = getView().land;
		float y = land.getSkyHorizonLevel();
		float w = land.getWidth();
		float vh = myVectorHeight * scale;
		Sprite[] sprites = App.getCurrent().getTexturesRepo().landscapeShareTask.spriteTree.getSprites("SimpleBird");
		myHost = new BirdHost(sprites, getSoundManager());
		myHost.setBirdType(birdType);
		myHost.birdsMinSpeed = myHost.birdsMaxSpeed = scale * 20;
		myHost.setBirdsMaxNumber(myBirdsMaxCount);
		// Birds shrink with distance: scale 1 gives size 1 at distance 200 and 0.5 at distance
		// 400.
		myHost.birdsScale = scale * 200 / myDistance;
		myHost.setX(0);
		// The flight band of height vh sits directly above the land's sky horizon.
		myHost.setY(y - vh);
		myHost.init(w, vh, 10);
		myHost.saturate();

		parent.addChild(myHost);
		myHost.setPlay(isPlay());
		updateCt();
	}

	@Override
	protected void doAttach() {
		update();
	}

	@Override
	protected void doDetach() {
		updateHostLife(false);
	}

	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta contextDelta) {
		if (contextDelta.all || contextDelta.light) update();
	}

	@Override
	protected void doPlay(boolean isPlay) {
		if (myHost == null) return;
		myHost.setPlay(isPlay());
	}

	public void setVectorHeight(float value) {
		myVectorHeight = value;
	}
}
