/*
 * Shows a rotating beacon light on the beacon clip only while the landscape is dark for a human.
 * On attach, and on full or light context changes, it creates or disposes the beacon to match
 * darkness. It then recolours the body and the beacon by distances from the cutter group's table.
 * A 30 fps ticker advances the beacon, and parallax changes keep it offset from the clip.
 */
package seaside.landscape.parts;

import kit.core.CloudTiming;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.effects.beaconLight.BeaconLight;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class BeaconPart extends LandscapePart {
	private BeaconLight beaconLight;
	private EventListener<Event> tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			if (BeaconPart.this.context == null) CloudTiming.logError("context is null");
			long now = BeaconPart.this.context.ticker30.time;
			// The beacon exists only while it is dark, so ticks in daylight do nothing.
			if (BeaconPart.this.beaconLight != null) {
				BeaconPart.this.beaconLight.tick(now);
			}
		}
	};
	private boolean playing = true;
	/**
	 * NaN means no fixed angle was set, and createBeacon then picks a random start angle.
	 */
	private float angle = Float.NaN;

	public BeaconPart () {
		super("beacon_mc");
	}
	
	private BeaconLight createBeacon () {
		// The beacon goes into the clip's parent, not the clip, as a sibling that updatePosition
		// places.
		DisplayObjectContainer root = this.dob.parent;
		ImageObject lamp = (ImageObject)this.buildDobForKey("BeaconLight_Lamp");
		ImageObject ray = (ImageObject)this.buildDobForKey("BeaconLight_Ray");
		ray.setFiltering(2);
		BeaconLight beacon = new BeaconLight(lamp, ray);
		root.addChild(beacon);
		beacon.setVectorScale(this.getVectorScale());
		// The ray is 450 vector units long, so at vector scale 2 it is 900 pixels.
		beacon.setRayLength(450 * this.getVectorScale());
		float angle = this.angle;
		// Math.random gives 0 up to but not including 1, so the random angle lies in [0, 360).
		if (Float.isNaN(angle)) angle = (float)(360 * Math.random());
		beacon.setAngle(angle);
		beacon.setScaleX(0.4f);
		beacon.setScaleY(0.4f);
		return beacon;
	}
	
	private void updatePosition() {
		if (this.beaconLight == null) return;
		// The offset is 3 and 5 vector units from the clip, which is 6 and 10 pixels at scale 2.
		this.beaconLight.setX(this.dob.getX() + this.getVectorScale() * 3);
		this.beaconLight.setY(this.dob.getY() + this.getVectorScale() * 5);
	}

	private void updateDarkness () {
		boolean isBeaconNeeded = this.context.light.isDarkForHuman();
		boolean haveBeacon = this.beaconLight != null;
		
		// When the beacon already matches the darkness nothing happens, so repeated updates do not
		// recreate it.
		if (haveBeacon == isBeaconNeeded) {
			return;
		}
		
		if (isBeaconNeeded) {
			this.beaconLight = this.createBeacon();
			// A new beacon needs its position at once, because parallax updates only arrive later.
			this.updatePosition();
		}
		else {
			if (this.beaconLight != null) {
				this.beaconLight.dispose();
				this.beaconLight = null;
			}
		}
	}

	private void update () {
		// Darkness is settled first so updateLight sees the beacon that now exists, or none.
		updateDarkness();
		updateLight();
	}
	
	private void updateLight() {
		DisplayObject bodyDob = this.getContentContainer().getChildByNameOrNull("body_mc");
		float[] distances = CutterGroup.distances;
		// The body is tinted for distances[2], while the beacon uses distances[0] with the light
		// sheet.
		this.setDistanceColorTransform(bodyDob, distances[2]);

		BeaconLight beacon = this.beaconLight;
		if (beacon == null) return;
		float[] ctv = beacon.ctv;
		this.context.findColorTransform(ctv, distances[0], "light");
		// The beacon's colour vector is filled in place, so the beacon must be told to apply it.
		beacon.ctvUpdated();
	}
	
	public void setAngle (float value) {
		// The angle is only read when a beacon is created, so setting it while one exists does not
		// turn that beacon.
		this.angle = value;
	}

	@Override
	protected void doAttach () {
		this.update();
		this.context.ticker30.onTick.add(this.tickListener);
	}
	
	@Override
	protected void doDetach () {
		this.context.ticker30.onTick.remove(this.tickListener);
		// Disposing on detach means the next attach recreates the beacon from the current
		// darkness.
		if (this.beaconLight != null) {
			this.beaconLight.dispose();
			this.beaconLight = null;
		}
	}

	@Override
	protected void doLandscapeContextChange (LandscapeContextDelta delta) {
		if (delta.all || delta.light) {
			this.update();
		}
	}
	
	@Override
	protected void doReflectParallax () {
		super.doReflectParallax();
		this.updatePosition();
	}
	
	@Override
	public void setPlay (boolean value) {
		super.setPlay(value);
		this.playing = value;
	}
}
