/*
 * Draws a row of cloud images along the bottom of the sky box, shown only when the weather cover
 * is fair, partlyCloudy or mostlyCloudy, or when a transition is under way toward one of those.
 * Sky and visibility events call updateClouds, which derives a seed from the moment's time once
 * per visible spell and invalidates. doValidate then lays the clouds out from that seed with
 * randomise, tints the placed clouds in updateLight, and sets the content alpha. Light-only
 * changes just invalidate, so the layout reruns with the unchanged seed.
 */
package yo.lib.gl.stage.sky.clouds;

import kit.base.random.IndexRandom;
import kit.base.random.SeededRandom;
import rs.lib.mp.math.MathUtils;

import moment.model.MomentModelState;
import moment.model.weather.MomentWeather;

import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureAtlas;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.time.MomentUtil;

import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.Sky;
import yo.lib.gl.stage.sky.SkyPartBox;
import yo.lib.gl.stage.sky.model.SkyModelDelta;

public class HorizonCloudsBox extends SkyPartBox {
	private DisplayObjectContainer myContent;
	private ImageObject[] myClouds;
	/**
	 * Texture ids in the ClassicSky atlas; each id yields one reused image, so a row never holds
	 * more clouds than there are names.
	 */
	private static String[] CLOUD_NAMES = {"a1", "b", "c", "c2", "j"};
	private int myLightColor;
	private int myCover;
	/**
	 * NaN means no seed yet; it is reset to NaN whenever the clouds hide, so the next showing
	 * computes a fresh seed.
	 */
	private float mySeed = Float.NaN;

	public HorizonCloudsBox(Sky skyPart) {
		super(skyPart);
		myLightColor = 0xffffff;
		myCover = 0xffffff;
		myContent = new DisplayObjectContainer();
		addChild(myContent);
	}

	/**
	 * Requires sky to be a ClassicSky. The pivot is centred so that the flips and rotation in
	 * randomise turn the cloud about its middle.
	 */
	private ImageObject[] createClouds() {
		TextureAtlas atlas = ((ClassicSky)sky).getAtlas();
		int count = CLOUD_NAMES.length;
		ImageObject[] clouds = new ImageObject[count];

		for (int i = 0; i < count; i++) {
			String textureId = CLOUD_NAMES[i];
			Sprite sprite = atlas.getTexture(textureId);
			ImageObject cloud = new ImageObject(sprite);
			cloud.setPivotX(cloud.getWidth() / 2);
			cloud.setPivotY(cloud.getHeight() / 2);
			clouds[i] = cloud;
		}
		return clouds;
	}

	private ImageObject[] getClouds() {
		if (myClouds == null) {
			myClouds = createClouds();
		}
		return myClouds;
	}

	/**
	 * Vertex pairs 0/1 and 2/3 get the transform built with factor 1 and with factor 0; a negative
	 * scaleY swaps the pairs, so the tint stays on the same on-screen side after a vertical flip.
	 */
	private void updateCloudColorTransform(ImageObject cloud) {
		boolean isFlip = cloud.getScaleY() < 0;
		int top1 = isFlip ? 2 : 0;
		int bottom1 = isFlip ? 3 : 1;
		int top2 = isFlip ? 0 : 2;
		int bottom2 = isFlip ? 1 : 3;
		// This is the stage's shared temp array, overwritten by the second apply, so each pair
		// must be set before the next apply.
		float[] cta = this.getStage().getTempColorTransform();
		ColorTransformUtils.applyLightAndCover(cta, myLightColor, myCover, 1);
		cloud.setVertexColorTransform(top1, cta);
		cloud.setVertexColorTransform(bottom1, cta);
		ColorTransformUtils.applyLightAndCover(cta, myLightColor, myCover, 0);
		cloud.setVertexColorTransform(top2, cta);
		cloud.setVertexColorTransform(bottom2, cta);
	}

	private void updateClouds() {
		MomentModelState state = getLandscapeContext().momentModel.weather;
		MomentWeather weather = state.weather;
		String coverNow = weather.cover.getValue();
		String coverNext = weather.nextCover.getValue();
		boolean visible = "fair".equals(coverNow) || "partlyCloudy".equals(coverNow) || "mostlyCloudy".equals(coverNow);
		if (state.weather.getTransitionPhase() != 1 && ("fair".equals(coverNext) || "partlyCloudy".equals(coverNext) || "mostlyCloudy".equals(coverNext))) visible = true;
		myContent.setVisible(visible);
		if (!visible) {
			mySeed = Float.NaN;
			return;
		}

		if (Float.isNaN(mySeed)) {
			long time = getLandscapeContext().momentModel.moment.getTime();
			float year = MathUtils.timeToPhase(time, 15);
			long day = MomentUtil.getDay(time);
			// Example: year 0.5 and day 1234 give 1234 % 1000 / 1000 = 0.234, so the seed is (0.5
			// + 0.234) / 2 = 0.367.
			mySeed = (year + day % 1000 / 1000f) / 2;
			invalidate();
		}
		else {
			invalidate();
		}
	}
	
	private void updateLight() {
		myLightColor = getLandscapeContext().light.getCloudsLightColor();
		myCover = getLandscapeContext().air.distanceMistCover(4500);
		// Only the clouds randomise actually added as children are tinted; clouds cut off by the
		// width limit keep their old transforms.
		int count = myContent.getChildren().size();
		for(int i = 0; i < count; i++) {
			updateCloudColorTransform((ImageObject)myContent.getChildAt(i));
		}
	}

	@Override
	protected void doContentVisible(boolean v) {
		if (!v) return;
		updateClouds();
	}

	@Override
	protected void doSkyChange(DataEvent event) {
		SkyModelDelta delta = (SkyModelDelta)event.data;
		LandscapeContextDelta contextDeltas = delta.contextDelta;
		if (delta.all) {
			updateClouds();
			return;
		}

		if (contextDeltas == null) return;

		if (contextDeltas.all || contextDeltas.weather) {
			updateClouds();
		}
		else if (contextDeltas.light) {
			invalidate();
		}
	}

	@Override
	protected void doValidate() {
		// Order matters: randomise replaces the children before updateLight tints them.
		randomise(mySeed);
		updateLight();
		// The alpha runs from 0.2 at white alpha 0 up to 1.0 at white alpha 1.
		myContent.setAlpha(0.2f + getSkyModel().getWhiteAlpha() * 0.8f);
	}

	public void randomise(float seed) {

		myContent.removeChildren();
		// The random generator and the index order are both built from the seed, so the layout
		// follows from the seed and the box size.
		SeededRandom random = new SeededRandom(seed);
		ImageObject[] clouds = getClouds();
		int count = clouds.length;
		IndexRandom order = new IndexRandom(count, count, count, seed);
		// clouds are laid out left to right along the horizon until the box width is filled
		float currentX = 0;
		for (int i = 0; i < count; i++) {
			int index = order.next();
			ImageObject cloud = clouds[index];
			
			// The scale falls in 1..1.4, and each axis may then be mirrored independently.
			float scale = (float)(1 + 0.4 * random.nextFloat());
			cloud.setScaleX(scale);
			cloud.setScaleY(scale);
			boolean flipX = random.nextFloat() > 0.5;
			boolean flipY = random.nextFloat() > 0.5;
			if (flipX) cloud.setScaleX(-cloud.getScaleX());
			if (flipY) cloud.setScaleY(-cloud.getScaleY());
			// random tilt within -10..10 degrees
			float rotation = (float)((random.nextFloat() * 20 - 10) * Math.PI / 180);
			cloud.setRotation(rotation);
			// The left edge sits from -0.2 to 0.8 cloud widths after the previous cloud's right
			// edge. For example, currentX 100, width 200 and a draw of 0.5 give x = 160; the
			// centre goes to 260 and currentX becomes 360.
			float x = (float)(currentX + (random.nextFloat() - 0.2) * cloud.getWidth());
			if (x > getWidth()) break;
			cloud.setX(cloud.getWidth() / 2 + x);
			// The y offset of -20..-60 lifts the cloud centre above the point where its bottom
			// would meet the box bottom.
			float y = -20 - random.nextFloat() * 40;
			cloud.setY(getHeight() - cloud.getHeight() / 2 + y);
			myContent.addChild(cloud);
			currentX = x + cloud.getWidth();
			if (currentX > getWidth()) break;
		}
	}
}
