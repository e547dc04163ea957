/*
 * Event that carries the Thunderbolt it concerns, with name constants for the bolt's start, flash
 * start, flash end and finish stages.
 */
package yo.lib.gl.stage.landscape.context.thunder;

import rs.lib.mp.event.Event;

/**
 * Lightning bolt event
 */
public final class ThunderboltEvent extends Event {
	public static final String FINISH = "boltFinish";
	public static final String FLASH_START = "boltFlashStart";
	public static final String FLASH_END = "boltFlashEnd";
	public static final String START = "boltStart";
	private final Thunderbolt bolt;

	public ThunderboltEvent(String name, Thunderbolt bolt) {
		super(name);
		this.bolt = bolt;
	}

	public final Thunderbolt getBolt() {
		return bolt;
	}
}
