/*
 * Runs one lightning bolt as a timer-driven sequence. start() arms the timer, and each tick moves
 * the state on: the flash starts, the flash ends, then after a further delay a sound plays from
 * the pool and the bolt finishes. Callers hook in through three callbacks and must set the sound
 * fields before the ticks that read them. finish() is the single exit, reached after the sound
 * step, when there is no sound path, or through dispose().
 */
package yo.lib.gl.stage.landscape.context.thunder;

import rs.lib.mp.audio.SoundPool2;
import rs.lib.mp.time.Timer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Flash with delayed sound
 */
public final class Thunderbolt {
	public abstract static class Callback {
		public abstract void run(Thunderbolt bolt);
	}

	/**
	 * State codes skip 1; STATE_SOUND is terminal and ignores further ticks.
	 */
	private static final int STATE_START = 0;
	private static final int STATE_FLASH = 2;
	private static final int STATE_SOUND_DELAY = 3;
	private static final int STATE_SOUND = 4;
	/**
	 * Shared counter that gives each bolt a distinct uin, "1", "2" and so on, in creation order.
	 */
	private static long ourUinCounter = 1L;
	private Callback onFinish;
	private Callback onFlashEnd;
	private Callback onFlashStart;
	public float pan;
	private final float power;
	private float soundPan;
	private String soundPath;
	private SoundPool2 soundPool;
	private float soundVolume;
	private final Timer timer;

	private int state;
	private boolean isFinished;
	private final long flashDelay;
	private final long soundDelay;
	private final String uin;
	private final EventListener<Event> onTick;

	public Thunderbolt(float power, long timerPeriod, long flashDelay, long soundDelay) {
		this.power = power;
		this.flashDelay = flashDelay;
		this.soundDelay = soundDelay;
		// The timer starts with timerPeriod. The tick handler later replaces its delay with
		// flashDelay and then soundDelay, restarting it each time.
		this.timer = new Timer(timerPeriod, 1);
		this.uin = "" + ourUinCounter++;
		this.onTick = new EventListener<Event>() {
			@Override
			public void onEvent(Event event) {
				// Read once per tick; a null path means the bolt has no sound.
				final String soundPath = getSoundPath();
				switch (state) {
				case STATE_START: {
					state = STATE_FLASH;
					Callback onFlashStart = getOnFlashStart();
					if (onFlashStart != null) {
						onFlashStart.run(Thunderbolt.this);
					}
					// Reset and restart so the flash lasts flashDelay from this tick.
					timer.setDelay(flashDelay);
					timer.reset();
					timer.start();
					return;
				}

				case STATE_FLASH: {
					state = STATE_SOUND_DELAY;
					Callback onFlashEnd = getOnFlashEnd();
					if (onFlashEnd != null) {
						onFlashEnd.run(Thunderbolt.this);
					}
					// Without a sound there is nothing to wait for, so the bolt finishes right
					// after the flash.
					if (soundPath == null){
						finish();
						return;
					}
					timer.setDelay(soundDelay);
					timer.reset();
					timer.start();
					return;
				}

				case STATE_SOUND_DELAY: {
					state = STATE_SOUND;
					SoundPool2 pool = getSoundPool();
					if (pool != null) {
						// The path was non-null at the flash tick, so it can be null here only if
						// it was cleared since, and then this throws.
						if (soundPath == null) {
							throw new IllegalStateException("Required value was null.");
						}
						pool.play(soundPath, getSoundVolume(), getSoundPan(), 0);
					}
					// A null pool skips the sound but still finishes.
					finish();
					return;
				}

				case STATE_SOUND:
					return;
				}
			}
		};
	}

	private final void finish() {
		// This guard lets finish run only once, so dispose() after a natural finish fires nothing
		// again.
		if (isFinished) {
			return;
		}
		isFinished = true;
		timer.stop();
		timer.onTick.remove(onTick);
		// Finishing mid-flash, as through dispose(), fires onFlashEnd so each flash start stays
		// paired with an end.
		if (state == STATE_FLASH) {
			Callback onFlashEnd = this.onFlashEnd;
			if (onFlashEnd != null) {
				onFlashEnd.run(this);
			}
		}
		Callback onFinish = this.onFinish;
		if (onFinish != null) {
			onFinish.run(this);
		}
	}

	/**
	 * Runs the full finish, so onFinish fires here too, unless the bolt has already finished.
	 */
	public final void dispose() {
		finish();
	}

	public final Callback getOnFinish() {
		return onFinish;
	}

	public final Callback getOnFlashEnd() {
		return onFlashEnd;
	}

	public final Callback getOnFlashStart() {
		return onFlashStart;
	}

	public final float getPower() {
		return power;
	}

	public final float getSoundPan() {
		return soundPan;
	}

	public final String getSoundPath() {
		return soundPath;
	}

	public final SoundPool2 getSoundPool() {
		return soundPool;
	}

	public final float getSoundVolume() {
		return soundVolume;
	}

	public final String getUin() {
		return uin;
	}

	public final boolean isFlash() {
		return state == STATE_FLASH;
	}

	public final void setOnFinish(Callback callback) {
		onFinish = callback;
	}

	public final void setOnFlashEnd(Callback callback) {
		onFlashEnd = callback;
	}

	public final void setOnFlashStart(Callback callback) {
		onFlashStart = callback;
	}

	public final void setSoundPan(float soundPan) {
		this.soundPan = soundPan;
	}

	public final void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public final void setSoundPool(SoundPool2 soundPool) {
		this.soundPool = soundPool;
	}

	public final void setSoundVolume(float soundVolume) {
		this.soundVolume = soundVolume;
	}

	public final void start() {
		state = STATE_START;
		// The listener is added on start and removed by finish.
		timer.onTick.add(onTick);
		timer.start();
	}
}
