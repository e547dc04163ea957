/*
 * Plays random rooster calls, and sometimes a goat, while the sun is above the horizon. update
 * derives a factor from sun elevation. When that factor changes, update removes the pending
 * timeout and schedules a new one, and each timeout plays one sound and schedules the next.
 */
package app.landscape.parts2;

import core.lib.util.NumberFormatter;
import kit.core.util.RandomUtils;

import rs.lib.mp.math.MathUtils;
import rs.lib.mp.time.TimeoutTask;

import yo.lib.sound.MultiSoundController;
import yo.lib.sound.UniversalSoundContext;

public class RoosterSoundController extends MultiSoundController {
  private float sunFactor = Float.NaN;

  public RoosterSoundController(UniversalSoundContext soundContext) {
    super(soundContext);
  }

  private TimeoutTask pendingSound;

  private void scheduleSound() {
    // The delay is uniform between 0 and 2 × sunFactor × 1000, so a factor of 100 gives up to
    // 200000.
    double time = sunFactor * 1000 * Math.random() *2;
    float chance = (float) Math.random();
    String name;
    // Nine picks in ten play a numbered rooster sound, and the rest play the goat.
    if (chance < 0.9) {
      int index = RandomUtils.randomInt(1, 3);
      name = "rooster-" + NumberFormatter.instance.format(index);
    } else if (chance < 1) {
      name = "goat";
    } else {
      name = "";
    }
    this.pendingSound = new TimeoutTask((long) time) {
      @Override
      public void run(boolean canceled) {
        pendingSound = null;
        if (canceled) {
          return;
        }
        float pan = RandomUtils.randomFloat(-1, 1);
        // 0.05 to 0.15 is scaled by 4, so volume falls between 0.2 and 0.6.
        float volume = (float) (0.05 + Math.random() * 0.1) * 4;
        myPool.play("yolib/" + name, volume, pan, 0);
        scheduleSound();
      }
    };
    this.mySoundContext.timerQueue.add(this.pendingSound);
  }

  public void update() {
    UniversalSoundContext sc = this.mySoundContext;
    float value = Float.NaN;
    if (!Double.isNaN(sc.sunElevation) && sc.sunElevation > 0) {
      value = MathUtils.map((float) sc.sunElevation, 0, 8, 10, 1) * 100;
    }
    // NaN never equals NaN, so while the sun stays down this check fails on each call; the removal
    // below still runs, and nothing new is scheduled.
    if (this.sunFactor == value) {
      return;
    }
    this.sunFactor = value;
    if (this.pendingSound != null) {
      this.mySoundContext.timerQueue.remove(this.pendingSound);
    }
    if (!Float.isNaN(value)) {
      this.scheduleSound();
    }
  }
}
