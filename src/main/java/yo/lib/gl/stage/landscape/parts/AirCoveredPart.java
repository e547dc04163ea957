/*
 * Tints an image, or a container's child named "content", with colors the landscape context gives
 * for two distances, so one edge gets the back-distance color and the opposite edge the
 * front-distance color. The tint is recomputed on attach and on full or light context changes.
 */
package yo.lib.gl.stage.landscape.parts;

import kit.core.CloudTiming;
import core.lib.util.StringUtils;
import core.graphics.color.ColorTransformSource;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class AirCoveredPart extends LandscapePart {
	private float myFrontDistance = 0;

	/**
	 * The part's own distance is the back distance; the front distance is used only to color the
	 * front edge.
	 */
	public AirCoveredPart(String parentDobName, float frontDistance, float backDistance) {
		super(parentDobName);
		setDistance(backDistance);
		myFrontDistance = frontDistance;
		myBackDistance = backDistance;
	}

	/**
	 * back distance
	 */
	private float myBackDistance = 0;
	/**
	 * Only "vertical" is tested; any other value takes the horizontal vertex layout.
	 */
	public String orientation = "vertical";
	/**
	 * in winter background can be snow covered
	 */
	public boolean snowInWinter = false;

	private void update() {
		ImageObject dob;
		if (!(this.dob instanceof ImageObject)) {
			dob = (ImageObject)((DisplayObjectContainer)this.dob).getChildByNameOrNull("content");
		}
		else {
			if (!(this.dob instanceof ImageObject)) {
				CloudTiming.log("unexpected dob type");
			}
			dob = (ImageObject)this.dob;
		}

		if (dob == null) {
			CloudTiming.log("dob instanceof not Image, dob=" + this.dob);
			if (this.dob != null) CloudTiming.log("dob name=" + this.dob.name);
			return;
		}

		String groundName = "ground";
		String season = getContext().getDay().getSeasonId();
		// The "snow" color set is used only when snowInWinter is on and the day's season id is
		// "winter"; otherwise "ground" is used.
		if (snowInWinter && StringUtils.isEqual(season, "winter")) groundName = "snow";

		// One pooled transform array is filled for the back distance and assigned to the back-edge
		// vertices, then refilled for the front distance and assigned to the other two.
		float[] ct = ColorTransformSource.instance.get().getTransform();
		context.findColorTransform(ct, myBackDistance, groundName);
		// Vertical: vertices 0 and 1 take the back color and 2 and 3 the front; otherwise 0 and 3
		// take the back color and 1 and 2 the front.
		if (StringUtils.isEqual(orientation, "vertical")) {
			dob.setVertexColorTransform(0, ct);
			dob.setVertexColorTransform(1, ct);
		}
		else {
			dob.setVertexColorTransform(0, ct);
			dob.setVertexColorTransform(3, ct);
		}

		context.findColorTransform(ct, myFrontDistance, groundName);
		if (StringUtils.isEqual(orientation, "vertical")) {
			dob.setVertexColorTransform(2, ct);
			dob.setVertexColorTransform(3, ct);
		} else {
			dob.setVertexColorTransform(1, ct);
			dob.setVertexColorTransform(2, ct);
		}
	}

	@Override
	protected void doAttach() {
		if (dob == null) return;
		update();
	}

	@Override
	protected void doDetach() {
	}

	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta contextDelta) {
		if (contextDelta.all || contextDelta.light) {
			update();
		}
	}
}
