/*
 * Runs one cutter boat crossing the sea. On dob attach it builds the cutter image into the owning
 * group's layer for its kind and registers a 30 fps tick. spawnFrom picks a random depth and speed
 * for that kind and starts an actor script that the tick drives. When the script finishes
 * uncancelled, the spawner disposes this part; detach cancels the script, and dispose releases the
 * loop sound made at init.
 */
package seaside.landscape.parts;

import kit.core.script.Script;
import kit.base.sound.LoopSound;
import kit.core.stage.actor.ActorScript;
import kit.core.util.RandomUtils;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class CutterPart extends LandscapePart {
	/**
	 * Index into CutterGroup.cutterSpecs and into the group's cutter layers.
	 */
	private int kind;
	private BoatPart cutter;
	private Script motion;
	private LoopSound loopSound;
	private Script.Callback finishListener = new Script.Callback () {
		@Override
		public void onEvent (Script event) {
			// A cancelled script, as on detach, must not trigger disposal from here.
			if (motion.isCancelled()) {
				return;
			}
			((CutterSpawner)parent).disposeCutter(CutterPart.this);
		}
	};

	private EventListener<Event> tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			long now = context.ticker30.time;
			motion.tick(now);
		}
	};

	
	public CutterPart (int kind) {
		this.kind = kind;
	}
	
	/**
	 * Magnitude is 5 to 10 with a random sign, so about half the cutters head left.
	 */
	private float randomSpeed () {
		float value = RandomUtils.randomFloat(5, 10);
		if(Math.random() < 0.5){
			value = -value;
		}
		return value;
	}
	
	private void updateLight () {
		this.setDistanceColorTransform(this.dob, this.cutter.getWorldZ(), "snow");
	}


	public void spawn () {
		this.spawnFrom(false);
	}
	
	public void spawnFrom (boolean isSaturation) {
		float scale = this.getVectorScale();
		CutterSpec spec = CutterGroup.cutterSpecs[this.kind];
		float z = RandomUtils.randomFloat(spec.minZ, spec.maxZ);
		cutter.setWorldZ(z);
		cutter.reflectZ();
		// The speed's sign sets the direction through BoatPart, which flips the image when vx is
		// negative.
		cutter.setSpeed(randomSpeed() * scale);
		updateLight();

		cutter.setWorldY(CutterGroup.cutterY * scale);
		ActorScript newMotion = new ActorScript(cutter);
		this.motion = newMotion;
		
		// The motion limits reach 100 vector units past the spec's x range on both sides.
		float margin = 100 * scale;
		
		newMotion.setPlay(this.isPlay());
		newMotion.minX = spec.minX * scale - margin;
		newMotion.maxX = spec.maxX * scale + margin;
		newMotion.landWidth = this.getView().land.getWidth();
		newMotion.margin = margin;
		// The speed factor falls with the square of depth relative to the first spec's minZ: at z
		// equal to it the factor is 1, and at twice that depth it is 0.25.
		newMotion.speedFactor = CutterGroup.cutterSpecs[0].minZ *  CutterGroup.cutterSpecs[0].minZ / (z * z) * 0.25f * 4;
		if (this.loopSound != null) {
			newMotion.sound = this.loopSound;
		}
		float x;
		// Saturation places the cutter anywhere in range so the sea starts populated. A normal
		// spawn starts at the edge it moves away from: minX when vx is positive, otherwise maxX.
		if (isSaturation) {
			x = RandomUtils.randomFloat(newMotion.minX, newMotion.maxX);
		}
		else {
			x = this.cutter.vx > 0 ? newMotion.minX : newMotion.maxX;
		}
		this.cutter.setScreenX(x);
		newMotion.onFinishCallback = this.finishListener;
		newMotion.start();
	}
	
	@Override
	protected void doAttachDob() {
		CutterSpawner owner = (CutterSpawner) this.parent;
		DisplayObjectContainer[] cutters = owner.getOwner().getCutterLayers();
		DisplayObjectContainer root = cutters[this.kind];
		ImageObject image = (ImageObject) this.buildDobForKey("Cutter");
		// Without the Cutter asset no dob is set, which the spawner treats as a failed spawn and
		// removes the part.
		if (image == null) return;
		BoatPart cutter = new BoatPart(image);
		this.cutter = cutter;
		cutter.setScale(3.5f);
		cutter.setProjector(owner.getOwner().getProjector());
		root.addChild(cutter);
		this.createdDob = this.dob = cutter;
		this.context.ticker30.onTick.add(this.tickListener);
	}
	
	@Override
	protected void doDetach() {
		this.context.ticker30.onTick.remove(this.tickListener);
		if (this.motion != null) {
			this.motion.cancel();
			this.motion = null;
		}
	}
	
	@Override
	protected void doDispose() {
		if (this.loopSound != null) {
			this.loopSound.dispose();
			this.loopSound = null;
		}
	}
	
	@Override
	protected void doInit() {
		// Without a sound manager there is no loop sound, and the motion gets none.
		if (this.getSoundManager() != null) {
			this.loopSound = new LoopSound(this.getSoundManager(), "yolib/cutter_loop_short_1.ogg");
			this.loopSound.volume = 1;
		}
	}

	@Override
	protected void doLandscapeContextChange (LandscapeContextDelta delta) {
		if (delta.all || delta.light) {
			this.updateLight();
		}
	}
	
	@Override
	protected void doPlay(boolean value) {
		if (this.motion != null) {
			this.motion.setPlay(value);
		}
	}
}
