/*
 * Configures a steam puff emitter with fixed parameters set once in the constructor; doUpdate does
 * nothing, so wind and temperature never retune it.
 */
package yo.lib.gl.effects.smoke;

import kit.core.CloudTiming;

import rs.lib.mp.FloatRange;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Sprite;

public final class TrainSmoke extends Smoke {
  @Override
  protected void doUpdate() {
  }

  public TrainSmoke(Sprite[] puffSubTextures, DisplayObjectContainer container) {
    super(puffSubTextures, container);
    this.topAlpha = 0.8f;
    this.spawnIntervalRange = new FloatRange(30, 54);
    this.topAlphaPhaseMs = 200L;
    this.fadeAlphaPhaseMs = 200L;
    this.alphaSpeed = 0.65f;
    // The start scale varies by ±60% of 0.45: delta is 0.27, so the range is 0.18 to 0.72.
    float delta = (float)0.45 / 100.0f * 60.0f;
    this.startScaleRange = new FloatRange((float)0.45 - delta, (float)0.45 + delta);
    this.scaleSpeed = 0.9f;
    this.emitterDy = -120.0f;
    this.spreadRadius = 12.0f;
    this.windPuffFactor = 2.0f;
    this.rotationEnabled = false;
    // A 40 ms tick period, stretched or shrunk by CloudTiming.timeScale.
    this.tickTimer.setDelay((long)(CloudTiming.timeScale * 40.0f));
  }
}
