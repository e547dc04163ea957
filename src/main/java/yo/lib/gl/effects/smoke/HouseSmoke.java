/*
 * Derives the smoke's alpha, timing, scale, spread and spawn parameters on each update from the
 * absolute wind speed and the temperature. Colder air gives a stronger alpha factor, and stronger
 * wind makes the plume fainter, faster and more frequent.
 */
package yo.lib.gl.effects.smoke;

import rs.lib.mp.FloatRange;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.math.MathUtils;

public final class HouseSmoke extends Smoke {
  @Override
  protected void doUpdate() {
    // The absolute value makes wind direction irrelevant; only strength matters.
    float speed = Math.abs(this.currentWindSpeed);
    float alphaFactor = MathUtils.map(this.getTemperature(), -20, 30, 0.7f, 0.1f);
    this.topAlpha = alphaFactor * MathUtils.map(speed, 1, 20, 1, 0);
    this.topAlphaPhaseMs = (long)MathUtils.map(speed, 5, 15, 3000, 200);
    this.fadeAlphaPhaseMs = (long)MathUtils.map(speed, 5, 15, 3000, 200);
    this.alphaSpeed = MathUtils.map(speed, 5, 15, 0.05f, 0.4f);
    float scale = MathUtils.map(speed, 1, 15, 0.1f, 0.15f);
    // The start scale varies by ±25%; for example, a scale of 0.12 gives a range of 0.09 to 0.15.
    float delta = scale / 100 * 25;
    this.startScaleRange = new FloatRange(scale - delta, scale + delta);
    this.scaleSpeed = MathUtils.map(speed, 0, 15, 0.04f, 0.1f);
    this.spreadRadius = MathUtils.map(speed, 1, 15, 0.9f, 4);
    // A fixed interval is used as both range ends, shrinking from 800 to 1 as speed goes from 1 to
    // 12.
    float interval = MathUtils.map(speed, 1, 12, 800, 1);
    this.spawnIntervalRange = new FloatRange(interval, interval);
  }

  public HouseSmoke(Sprite[] subTextures, DisplayObjectContainer container) {
    super(subTextures, container);
  }

  public HouseSmoke(Sprite[] subTextures) {
    this(subTextures, null);
  }
}
