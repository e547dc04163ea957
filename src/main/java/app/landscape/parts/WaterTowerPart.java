/*
 * Shows the location name as a two-line-capable label on a water tower and attaches a garland
 * child part. update() sets the label text and splits it into at most two lines. It shrinks the
 * text as the widest line grows and centres it on a fixed point scaled by the vector scale.
 * updateLight() tints the body, label and snow with the distance-1200 transforms. A full context
 * change reruns update, while a light-only change reruns only updateLight.
 */
package app.landscape.parts;

import java.util.ArrayList;

import core.gl.display.text.TextField;
import rs.lib.mp.display.font.FontStyle;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.landscape.parts.garland.GarlandPart;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.color.ColorTransformUtils;

public class WaterTowerPart extends LandscapePart {
	private TextField label;
	private DisplayObject body;
	private DisplayObject snow;
	/**
	 * Reused scratch array; each findColorTransform call overwrites it.
	 */
	private float[] colorTransform = ColorTransformUtils.create();
	
	public WaterTowerPart() {
		super("waterTower");
		
		GarlandPart garlandPart = new GarlandPart("garland");
		garlandPart.setDistance(1200F);
		garlandPart.setStyle(4);
		garlandPart.frameFraction = 0.5F;
		add(garlandPart);
	}

	private void update() {

		String name;
		name = context.getLocation().getInfo().getName();
		// A null name is shown as empty text.
		name = name == null ? "" : name;
		
		label.setText(name);
		float lineHeight = label.fontStyle.getLineHeight();

		float scale = this.getVectorScale();
		// Sets a base scale so one line is 12 units tall; a line height of 24 at scale 1 gives
		// 0.5.
		float labelScale = 12 * scale / lineHeight;
		label.setText(name);
		label.setScaleX(labelScale);
		label.setScaleY(labelScale);
		int labelWidth = (int) (label.getWidth() * labelScale);
		ArrayList<String> names = new ArrayList<String>();
		
		// Break the name into two lines at a space, after a hyphen, or in the middle when too wide
		int k = name.indexOf(" ");
		if (k != -1) {
			names.add(name.substring(0, k));
			names.add(name.substring(k + 1));
		} else {
			k = name.indexOf("-");
			if (k != -1) {
				names.add(name.substring(0, k + 1));
				names.add(name.substring(k + 1));
			} else {
				if (labelWidth > 62 * scale) {
					k = (int)((float)name.length() / 2);
					names.add(name.substring(0, k));
					names.add(name.substring(k));
				} else {
					names.add(name);
				}
			}
		}

		// Joins the lines with newlines while measuring each one to find the widest scaled width
		// w.
		int n = names.size();
		int w = 0;
		String text = "";
		for (int i = 0; i < n; i++) {
			if (i != 0)
				text += "\n";

			name = names.get(i);
			label.setText(name);
			int nw = (int) (label.getWidth() * labelScale);

			if (nw > w) {
				w = nw;
			}
			text += name;
		}

		// Steps down the size as w grows. For example, w = 55 at scale 1 passes the 36 and 50
		// thresholds, so maxWidth is 10 and the label shrinks to 10/14 of its base scale.
		int maxWidth = 14;
		if (w > 36 * scale) {
			maxWidth = 12;
		}

		if (w > 50 * scale) {
			maxWidth = 10;
		}

		if (w > 60 * scale) {
			maxWidth = 8;
		}

		if (w > 120 * scale) {
			maxWidth = 4;
		}

		labelScale = labelScale * maxWidth / 14;

		label.setScaleX(labelScale);
		label.setScaleY(labelScale);

		float labelX = 40 * getVectorScale();
		float labelY = 43 * getVectorScale();

		label.setText(text);

		// Centres the final multi-line text on (40, 43) times the vector scale.
		label.setX(labelX - label.getWidth() * labelScale / 2);
		label.setY(labelY - label.getHeight() * labelScale / 2);
		
		updateLight();
	}
	
	private void updateLight() {
		
		context.findColorTransform(colorTransform, 1200);
		body.setColorTransform(colorTransform);
		
		context.findColorTransform(colorTransform, 1200);
		float[] labelColorTransform = label.requestColorTransform();
		// The label colour is reset to 0 and then concatenated with the distance transform. It is
		// drawn at alpha 0.4.
		ColorTransformUtils.setColor(labelColorTransform, 0);
		ColorTransformUtils.concat(labelColorTransform, colorTransform, labelColorTransform);
		label.applyColorTransform();
		label.setAlpha(0.4F);
		
		if (snow != null) {
			context.findColorTransform(colorTransform, 1200, "snow");
			snow.setColorTransform(colorTransform);
		}
	}

	@Override
	protected void doAttach() {
		
		body = getContentContainer().getChildByNameOrNull("body");
		snow = getContentContainer().getChildByNameOrNull("snow");
		FontStyle style = getContext().mediumFontStyle;

		// A new label is created on every attach and removed on detach.
		label = new TextField(style);
		label.name = "label";
		label.setColor(0);
		label.setFiltering(2);
		getContentContainer().addChild(label);

		update();
	}

	@Override
	protected void doDetach() {
		getContentContainer().removeChild(label);
	}
	
	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta d) {
		if (d.all) {
			update();
		} else if (d.light) {
			updateLight();
		}
	}

}
