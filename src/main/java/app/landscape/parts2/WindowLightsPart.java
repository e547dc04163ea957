/*
 * Shows a house's window lights when it is dark and nobody is asleep, and switches random windows
 * every one to three minutes. doStart creates a sleep schedule and a solar MomentWatcher on the
 * context's moment, a light timer and the child smoke part. The watcher rebuilds the sleep
 * schedule, and schedule changes call updateLights. Each timer tick randomizes the windows and
 * restarts the timer with a new delay. The body also gets a distance tint, refreshed along with
 * the lights on light changes.
 */
package app.landscape.parts2;

import java.util.ArrayList;

import kit.core.display.util.DisplayUtil;

import core.lib.util.StringUtils;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.MomentWatcher;
import rs.lib.mp.time.Timer;
import rs.lib.mp.time.DaySchedule;
import rs.lib.mp.time.ScheduleEntry;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class WindowLightsPart extends LandscapePart {
  private DaySchedule sleepSchedule;
  private MomentWatcher solarTimer;
  private Timer lightTimer;
  /**
   * HouseSmokePart2 reads this same range for its smoke colour.
   */
  public static float lightRange = 700;
  private HouseSmokePart2 smokePart;
  private float[] colorTransform = ColorTransformUtils.create();

  private EventListener<Event> windowsTimerListener = event -> {
    randomizeWindows();
    restartLightTimer();
  };

  private EventListener sleepScheduleListener = event -> updateSleepSchedule();

  private EventListener lightingListener = event -> updateLights();

  public WindowLightsPart(String id) {
    super(id);
  }

  protected void doStart() {
    Moment moment = this.context.momentModel.moment;
    this.sleepSchedule = new DaySchedule(moment);
    this.solarTimer = new MomentWatcher(moment);
    this.lightTimer = new Timer(1000, 1);
    this.lightTimer.onTick.add(this.windowsTimerListener);

    this.add(this.smokePart = new HouseSmokePart2());
  }

  protected void doAttach() {
    // Entries are set before the listener is attached, and update() below calls updateLights
    // directly, so the lights start in the right state either way.
    this.updateSleepSchedule();
    this.sleepSchedule.onChange.add(this.lightingListener);
    this.solarTimer.onChange.add(this.sleepScheduleListener);

    this.update();
    this.randomizeWindows();
    this.restartLightTimer();
  }

  protected void doDetach() {
    this.sleepSchedule.onChange.remove(this.lightingListener);
    this.lightTimer.stop();
    this.solarTimer.onChange.remove(this.sleepScheduleListener);
  }

  protected void doPlay(boolean play) {
    this.updateTimerState();
  }

  protected void doLandscapeContextChange(LandscapeContextDelta delta) {
    if (delta.all) {
      this.randomizeWindows();
      this.update();
    } else if (delta.light) {
      this.updateLight();
    }
  }

  protected void doDispose() {
    // A null schedule means doStart never ran, so there is nothing to release.
    if (this.sleepSchedule == null) {
      return;
    }

    this.sleepSchedule.dispose();
    this.solarTimer.dispose();

    this.lightTimer.onTick.remove(this.windowsTimerListener);
    this.lightTimer = null;
  }

  private void restartLightTimer() {
    // The cast to long happens before the multiply, so the delay is whole seconds times 1000: a
    // random 95.7 becomes 95000.
    double randomTime = (Math.random() * 2 + 1) * 60; // between 1 and 3 minutes in seconds
    this.lightTimer.setDelay((long) randomTime * 1000);
    this.lightTimer.reset();
    this.updateTimerState();
  }

  private static final int[][] windowGroups = new int[][]{{1}, {2}, {6}, {3, 4, 5}};

  private void randomizeWindows() {
    DisplayObjectContainer lights = (DisplayObjectContainer) ((DisplayObjectContainer) this.dob).getChildByNameOrNull("lights_mc");
    for (int i = 0; i < windowGroups.length; ++i) {
      int[] group = windowGroups[i];

      for (int j = 0; j < group.length; ++j) {
        int windowIndex = group[j];
        // Each window is shown or hidden on its own with even odds; windows in the same group get
        // no shared value.
        boolean visible = Math.random() < 0.5;
        lights.getChildByNameOrNull("window" + windowIndex + "_mc").setVisible(visible);
      }
    }

  }

  private void updateSleepSchedule() {
    float end;
    float start;
    // On days off, sleep runs from 2 to 10; on other days it runs from 23.5 to 7, across midnight.
    // The empty value from the end hour marks awake.
    if (this.context.momentModel.day.isDayOff()) {
      start = 2;
      end = 10;
    } else {
      start = 23.5f;
      end = 7;
    }
    ArrayList<ScheduleEntry> dayCycle = new ArrayList<>();
    dayCycle.add(new ScheduleEntry(start, "sleep"));
    dayCycle.add(new ScheduleEntry(end, ""));


    this.sleepSchedule.setEntries(dayCycle);
  }

  // The timer only runs while playing and the lights are visible
  private void updateTimerState() {
    DisplayObjectContainer container = (DisplayObjectContainer) this.dob;
    boolean play = this.isPlay();
    DisplayObject lights = (DisplayObjectContainer) container.getChildByNameOrNull("lights_mc");
    // Without a lights_mc child, only the play state decides.
    if (lights != null) {
      play = play && lights.isVisible();
    }
    if (play) {
      this.lightTimer.start();
    } else {
      this.lightTimer.stop();
    }
  }

  private void updateLights() {
    boolean darkOutside = this.context.light.isDarkForHuman();
    DisplayObjectContainer lights = (DisplayObjectContainer) (((DisplayObjectContainer) this.dob)).getChildByNameOrNull("lights_mc");
    // The lights show only when it is dark for humans and the schedule value is not "sleep".
    // Hiding them also stops the timer, so windows are not toggled while unseen.
    boolean show = darkOutside && (!StringUtils.isEqual(this.sleepSchedule.getValue(), "sleep"));
    if (show != lights.isVisible()) {
      lights.setVisible(show);
    }
    if (!show) {
      this.lightTimer.stop();
      return;
    }
    this.updateTimerState();

    float[] colorTransform = this.colorTransform;
    this.context.findColorTransform(colorTransform, lightRange, "light");
    int count = lights.getChildren().size();
    for (int i = 0; i < count; ++i) {
      DisplayObject child = lights.getChildAt(i);
      float[] childCt = child.requestColorTransform();
      // Each child gets a fixed tint colour, which is then concatenated with the context's "light"
      // transform at lightRange, reusing the colorTransform array.
      ColorTransformUtils.setColor(childCt, 0xffef7d);
      ColorTransformUtils.concat(childCt, colorTransform, childCt);
      child.applyColorTransform();
    }

  }

  private void update() {
    this.updateLight();
  }

  private void updateLight() {
    String tag = GroundLayer.select(this.context);
    // Tints the "body_mc" child by distance at lightRange, with the ground layer that GroundLayer
    // picks.
    this.setDistanceColorTransform(DisplayUtil.instance.findChild(this.getContentContainer(), "body_mc"), lightRange, tag);

    this.updateLights();
  }
}
