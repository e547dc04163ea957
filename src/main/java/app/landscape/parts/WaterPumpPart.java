/*
 * Animates a wind-driven wheel and tints the pump's pieces. update() derives a signed rotation
 * speed from the 2D wind speed and gives the body the distance-1200 colour transform. It copies
 * that transform to the wheel and vane, and tints snow separately when present. On attach, the
 * children are looked up and update runs before the tick listener is subscribed, so the speed is
 * set before the first tick. Detach unsubscribes the listener.
 */
package app.landscape.parts;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class WaterPumpPart extends LandscapePart {
	private DisplayObject body;
	private DisplayObject wheel;
	private DisplayObject snow;
	private DisplayObject vane;

	private EventListener<Event> tickListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			// deltaMs is converted to seconds, so a 33 ms tick advances the wheel by rotationSpeed
			// * 0.033.
			float dt = (float)context.ticker30.deltaMs / 1000;
			wheel.setRotation(wheel.getRotation() + rotationSpeed * dt);
		}
	};

	private float rotationSpeed = 0;

	public WaterPumpPart() {
		super("waterPump");
	}

	private void update() {
		float w = context.getWindSpeed2d();

		// Wheel speed grows with the square of the wind speed and follows its direction
		rotationSpeed = (float)((double)(w * w) * Math.PI / 180);
		if (w < 0) rotationSpeed = -rotationSpeed;
		
		context.light.isDarkForHuman();
		DisplayObjectContainer lc = (DisplayObjectContainer)dob;
		
		// Wheel and vane copy the body's transform instead of looking it up again, so all three
		// always match.
		float[] bodyColorTransform = body.requestColorTransform();
		context.findColorTransform(bodyColorTransform, 1200);
		body.applyColorTransform();
		
		float[] colorTransform = wheel.requestColorTransform();
		ColorTransformUtils.copy(bodyColorTransform, colorTransform);
		wheel.applyColorTransform();
		
		colorTransform = vane.requestColorTransform();
		ColorTransformUtils.copy(bodyColorTransform, colorTransform);
		vane.applyColorTransform();

		if (snow != null) {
			colorTransform = snow.requestColorTransform();
			context.findColorTransform(colorTransform, 1200, "snow");
			snow.applyColorTransform();
		}
	}

	@Override
	protected void doAttach() {
		body = getContentContainer().getChildByNameOrNull("body");
		snow = getContentContainer().getChildByNameOrNull("snow");
		if (body == null) {
			// Without a "body" child the whole content container is tinted.
			body = getContentContainer();
		}
		vane = getContentContainer().getChildByNameOrNull("vane");
		wheel = getContentContainer().getChildByNameOrNull("wheel");
		
		update();
		context.ticker30.onTick.add(tickListener);
	}

	@Override
	protected void doDetach() {
		context.ticker30.onTick.remove(tickListener);
	}

	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta d) {
		// Wind speed comes from weather, so weather changes also rerun update.
		if (d.all || d.weather || d.light) {
			update();
		}
	}

}
