package seaside.landscape.parts;

import core.gl.scene.actor.Actor;

import rs.lib.mp.display.DisplayObject;

/**
 * A boat sprite whose horizontal velocity and facing come from its speed.
 */
public class BoatPart extends Actor {

	private float speed = 1;

	public BoatPart(DisplayObject dob) {
		super(dob);
		this.name = "boat";
	}
	
	private void updateFlip () {
		// For example, a speed of -7 gives a vx of -140 and a flipped sprite facing left.
		this.vx = this.speed * 20;
		this.setFlipX(this.vx < 0);
	}
	
	public void setSpeed (float value) {
		// Setting the current value does nothing, so a first call with 1 leaves vx unchanged.
		if (this.speed == value) return;
		this.speed = value;
		this.updateFlip();
	}
	

}
