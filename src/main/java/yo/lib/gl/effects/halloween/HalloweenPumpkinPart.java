/*
 * Places a pumpkin in the landscape. It appears only while the day reports isHoliday(1), the
 * context allows fun, and the season is not "winter". Content is rebuilt on attach and whenever a
 * context change touches the day, and it is removed on detach.
 */
package yo.lib.gl.effects.halloween;

import core.lib.util.StringUtils;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class HalloweenPumpkinPart extends LandscapePart {

	public HalloweenPumpkinPart(float gridDistance) {
		this(gridDistance, "pumpkin", null);
	}

	public HalloweenPumpkinPart(float gridDistance, String id, String contourPrefixOrNull) {
		super(id, contourPrefixOrNull);
		setParallaxDistance(gridDistance);

		myDistance = gridDistance;
	}

	private void addContent() {
		myPumpkin = new Pumpkin(getView());
		myPumpkin.distance = myDistance;
		float vectorScale = getVectorScale();
		// x and y are in vector units, converted to world pixels with vectorScale.
		myPumpkin.setWorldX(this.x * vectorScale);
		myPumpkin.setWorldY(this.y * vectorScale);
		// The scale varies at random by up to plus or minus scaleRadiusPercent. With 0.2 the
		// factor falls between 0.8 and 1.2 before vectorScale and identityScale are applied.
		double C = (1 + 2 * this.scaleRadiusPercent * (Math.random() - 0.5)) * vectorScale * this.identityScale;
		myPumpkin.setScale((float)C);

		float R = this.rotation;
		if (Float.isNaN(R)) {
			// When no rotation is set, a random angle of up to plus or minus 10 degrees is used,
			// converted to radians.
			R = (float)((Math.random() - 0.5) * 10 * 2 * Math.PI / 180);
		}
		myPumpkin.setRotation(R);

		getContentContainer().addChild(myPumpkin);
	}

	private void removeContent() {
		getContentContainer().removeChild(myPumpkin);
		myPumpkin.dispose();
	}

	private void updateContent() {
		LandscapeContext context = getContext();
		String season = context.getDay().getSeasonId();
		boolean needContent = context.getDay().isHoliday(1) && context.haveFun() && !StringUtils.isEqual(season, "winter");
		// Acting only on a change means removeContent never runs without a pumpkin having been
		// added first.
		if (myHaveContent == needContent) return;
		myHaveContent = needContent;
		if (needContent) {
			addContent();
		} else {
			removeContent();
		}
	}

	@Override
	protected void doAttach() {
		updateContent();
	}

	@Override
	protected void doDetach() {
		if (myHaveContent) {
			// Clearing the flag lets the next attach add a fresh pumpkin.
			myHaveContent = false;
			removeContent();
		}
	}

	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta delta) {
		if (!delta.all && !delta.day) return;
		updateContent();
	}

	public float x = 100;

	public float y = 100;

	public float scaleRadiusPercent = 0;

	public float rotation = Float.NaN;

	public float identityScale;

	private float myDistance = Float.NaN;
	private Pumpkin myPumpkin;
	private boolean myHaveContent = false;
}
