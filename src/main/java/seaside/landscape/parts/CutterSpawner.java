/*
 * Keeps cutters appearing on the sea while attached. On attach it seeds two cutters spread over
 * their range, unless the temperature is unknown or below zero. A timer then spawns one cutter at
 * an edge and reschedules itself 5 to 30 seconds later, but only while playing and above zero
 * degrees.
 */
package seaside.landscape.parts;

import core.lib.util.StringUtils;
import kit.core.util.RandomUtils;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

import yo.lib.gl.stage.landscape.LandscapePart;

public class CutterSpawner extends LandscapePart {

	private EventListener<Event> spawnListener = new EventListener<Event> () {
		@Override
		public void onEvent(Event event) {
			onSpawnTimer(event);
		}
	};
	private Timer spawnTimer = new Timer(1000, 1);
	
	private CutterPart spawnRandom () {
		return spawnOfType(-1);
	}
	
	private CutterPart spawnOfType (int type) {
		int kind = type == -1 ? randomType() : type;
		CutterPart cutter = new CutterPart(kind);
		this.add(cutter);
		// A part with no dob after being added could not build its image, so it is removed and
		// reported as null.
		if (cutter.dob == null) {
			this.remove(cutter);
			return null;
		}
		return cutter;
	}
	
	private int randomType () {
		float v = (float)Math.random();
		// v below 0.2 gives kind 2 (20%), 0.2 to 0.3 gives kind 1 (10%), and the rest give kind 0
		// (70%).
		if (v < 0.2) return 2;
		if (v < 0.3) return 1;
		return 0;
	}
	
	private void onSpawnTimer (Event event) {
		if (!this.isAttached) {
			throw new RuntimeException("not attached");
		}
		CutterPart cutter = this.spawnRandom();
		if (cutter != null) {
			cutter.spawn();
		}
		this.updateNextSpawn();
	}

	private void saturate () {
		float value = this.context.getWeather().temperature.getValue();
		// A NaN temperature skips seeding; exactly zero still seeds, while updateNextSpawn needs
		// above zero.
		if (Float.isNaN(value) || value < 0) {
			return;
		}
		for(int i = 0; i < 2; i++) {
			CutterPart cutter = this.spawnOfType(-1);
			if (cutter != null) {
				cutter.spawnFrom(true);
			}
		}
		
	}

	private void updateNextSpawn() {
		// stop the timer, it is restarted below when spawning goes on
		spawnTimer.stop();
		float value = this.context.getWeather().temperature.getValue();
		// A NaN temperature fails value > 0, so scheduling stops with the timer left stopped.
		if (!(this.isPlay() && value > 0)) {
			return;
		}
		
		float dt = RandomUtils.randomFloat(5, 30);
		// For example, dt of 12.5 seconds gives a 12500 ms delay.
		long delay = (long)(1000 * dt);
		spawnTimer.setDelay(delay);
		spawnTimer.reset();
		if (this.isPlay()) {
			spawnTimer.start();
		}
	}

	@Override
	protected void doAttach() {
		this.saturate();
		this.updateNextSpawn();
		this.spawnTimer.onTick.add(this.spawnListener);
	}
	
	@Override
	protected void doDetach() {
		this.removeAll();
		this.spawnTimer.onTick.remove(this.spawnListener);
		this.spawnTimer.stop();
	}
	
	@Override
	protected void doPlay(boolean value) {
		this.spawnTimer.setRunning(value);
		this.updateNextSpawn();
	}
	
	@Override
	protected boolean doSpecialEvent (String event) {
		// Special event "w" spawns one random cutter at once and reports the event as handled.
		if(StringUtils.isEqual(event, "w")){
			CutterPart cutter = this.spawnOfType(-1);
			if (cutter != null) {
				cutter.spawn();
			}
			return true;
		}
		return false;
	}
	
	public CutterGroup getOwner () {
		return (CutterGroup) this.parent;
	}

	void disposeCutter(CutterPart cutterPart) {
		// Called by a CutterPart whose crossing finished without being cancelled.
		cutterPart.dispose();
	}
}
