/*
 * Runs a chimney smoke effect that puffs only in scheduled windows of the day, or always in test
 * mode. doStart builds the schedule and the HouseSmoke sprite, and attach adds the sprite and
 * listens for schedule changes. Weather, wind and light changes from the landscape context set
 * temperature, wind speed and colour. validateLife switches the smoke on or off and clears puffs
 * on each switch.
 */
package app.landscape.parts2;

import java.util.ArrayList;
import java.util.Arrays;

import kit.core.CloudTiming;
import core.lib.util.StringUtils;

import app.weather.App;

import rs.lib.mp.display.TextureAtlas;
import rs.lib.mp.time.DaySchedule;
import rs.lib.mp.time.ScheduleEntry;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.effects.smoke.HouseSmoke;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class HouseSmokePart2 extends LandscapePart {
  private HouseSmoke smoke;
  private EventListener<Event> lifeListener = event -> this.validateLife();
  private EventListener<Event> weatherListener = event -> this.validateLife();
  /**
   * This is read once when the class loads, so test mode forces smoke for every instance
   * regardless of the schedule.
   */
  private static boolean forceSmoke = CloudTiming.testMode;
  private DaySchedule smokeSchedule;

  public HouseSmokePart2() {
    super("smoke");

  }

  protected void doStart() {

    this.smokeSchedule = new DaySchedule();
    // Entries switch the value at each listed hour: "on" at 7, 14 and 19, and "off" at 10, 16.083
    // and 20, which gives three smoke windows.
    this.smokeSchedule.setEntries(new ArrayList(Arrays.asList(new ScheduleEntry[]{
      new ScheduleEntry(7.0F, "on"),
      new ScheduleEntry(10.0F, "off"),
      new ScheduleEntry(14.0F, "on"),
      new ScheduleEntry(16.083F, "off"),
      new ScheduleEntry(19.0F, "on"),
      new ScheduleEntry(20.0F, "off")})));

    // The schedule is bound to the context's moment, and checkLife reads its current value.
    this.smokeSchedule.setMoment(this.context.momentModel.moment);

    TextureAtlas atlas = App.getCurrent().getTexturesRepo().landscapeShareTask.atlas;
    HouseSmoke smoke = new HouseSmoke(atlas.findSprites("Puff2"));
    smoke.setX(this.getVectorScale() * 153);
    smoke.setY(0);
    float scale = this.getVectorScale();
    smoke.setScaleX(scale);
    smoke.setScaleY(scale);
    this.smoke = smoke;
  }

  protected void doAttach() {
    this.getContentContainer().addChild(this.smoke);
    this.smokeSchedule.onChange.add(this.weatherListener);
    this.update();
    // update() ends in validateLife, which returns early when play already matches life, so play
    // is set here again against the part's current play state.
    this.smoke.setPlay(this.isPlay() && this.checkLife());
  }

  protected void doDetach() {
    this.getContentContainer().removeChild(this.smoke);
    this.smokeSchedule.onChange.remove(this.weatherListener);
  }

  protected void doDispose() {
    if (this.smokeSchedule != null) {
      this.smokeSchedule.dispose();
      this.smokeSchedule = null;
    }

    if (this.smoke != null) {
      this.smoke.dispose();
      this.smoke = null;
    }

  }

  protected void doLandscapeContextChange(LandscapeContextDelta delta) {
    if (delta.all || delta.weather) {
      this.update();
    } else if (delta.light) {
      this.updateLight();
    }

  }

  protected void doPlay(boolean play) {
    this.smoke.setPlay(play && this.checkLife());
  }

  private boolean checkLife() {
    return StringUtils.isEqual(this.smokeSchedule.getValue(), "on") || forceSmoke;
  }

  private void update() {
    // A NaN wind reading counts as calm and a NaN temperature as 10, so the smoke always receives
    // a number.
    float windSpeed = this.context.getWindSpeed2d();
    if (Float.isNaN(windSpeed)) {
      windSpeed = 0;
    }

    float temperature = this.context.getWeather().temperature.getValue();
    if (Float.isNaN(temperature)) {
      temperature = 10f;
    }

    if (CloudTiming.testMode) {
      temperature = 5;
    }

    this.smoke.setTemperature(temperature);
    this.updateLight();
    boolean updatePuffs = false;
    // Puffs are cleared and saturated only when the wind speed changed while the schedule allows
    // smoke; an unchanged speed keeps the existing puffs.
    if (this.smoke.getWindSpeed() != windSpeed) {
      this.smoke.setWindSpeed(windSpeed);
      updatePuffs = true;
    }

    if (this.checkLife()) {
      if (updatePuffs) {
        this.smoke.clearPuffs();
        this.smoke.saturate();
      }
    }
    this.validateLife();
  }

  private void updateLight() {
    // Winter days take their colour from the "snow" region and other days from "ground", over
    // WindowLightsPart.lightRange.
    String region = "winter".equals(this.context.getDay().getSeasonId()) ? "snow" : "ground";
    float[] ct = this.smoke.requestColorTransform();
    this.context.findColorTransform(ct, WindowLightsPart.lightRange, region);
    this.smoke.applyColorTransform();
  }

  private void validateLife() {
    boolean life = this.checkLife();
    // An unchanged state keeps the existing puffs. On a change, puffs are cleared, and saturate()
    // runs only when turning on. While paused, the smoke does not play.
    if (this.smoke.getPlay() == life) {
      return;
    }

    this.smoke.clearPuffs();
    if (life) this.smoke.saturate();
    this.smoke.setPlay(life && this.isPlay());
  }
}
