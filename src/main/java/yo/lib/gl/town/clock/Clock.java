/*
 * Drives a landscape clock's hour and minute hands from the landscape moment and opens the alarm
 * clock when the clock is tapped. The constructor builds two ClockHandle objects from the
 * container's "hour_handle" and "minute_handle" children. It subscribes to moment changes and
 * works out live mode, which needs both a live moment and playback. While live mode is on, a
 * one-second timer and the update() calls pass the current time to the handles, but only when the
 * whole-minute count changes. dispose() detaches every listener, stops the timer and releases the
 * handles and sound controller.
 */
package yo.lib.gl.town.clock;

import java.util.ArrayList;

import core.lib.display.interaction.TapListener;

import rs.lib.mp.Flags;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.InteractionEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.Ticker;
import rs.lib.mp.time.Timer;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeHostEvent;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.sound.town.TownClockSoundController;

public class Clock {
  private ArrayList<ClockHandle> myHandles = new ArrayList();
  private Timer myLiveTimer;
  /**
   * Last whole-minute count passed on to the handles, so each minute boundary reaches them once.
   */
  private long myLastLiveMinuteCount;
  private DisplayObjectContainer myContainer;
  private boolean myIsPlay = false;
  private boolean myIsLiveMode = false;
  private Moment myMoment;
  private Ticker myTicker;
  private TownClockSoundController mySoundController;
  private Landscape myLandscape;
  private TapListener myTapListener = new TapListener();
  private EventListener<Event> onMomentChange = event -> validateLiveMode();
  private EventListener<Event> onLiveSecond = event -> reflectLiveTime(getMoment().getTimeMs());
  private TapListener.Callback onTap = new TapListener.Callback() {
    @Override
    public void handle(InteractionEvent event) {
      myLandscape.dispatchHostEvent(new LandscapeHostEvent("openAlarmClock"));
    }
  };
  
  public Clock(Landscape landscape, DisplayObjectContainer container) {
    myLandscape = landscape;
    LandscapeContext landscapeContext = landscape.getContext();
    myTicker = landscapeContext.ticker30;
    myMoment = landscapeContext.moment;
    myContainer = container;
    myLiveTimer = new Timer(1000);
    myMoment.onChange.add(onMomentChange);
    mySoundController = new TownClockSoundController(landscapeContext.soundManager, landscapeContext);
    myHandles.add(new ClockHandle(this, "hours", container.getChildByNameOrNull("hour_handle")));
    myHandles.add(new ClockHandle(this, "minutes", container.getChildByNameOrNull("minute_handle")));
    boolean simulateSecondTick = Flags.simulateSecondTick;
    myContainer.setInteractive(true);
    myTapListener.attach(myContainer, onTap);
    validateLiveMode();
  }
  
  private void reflectLiveTime(long now) {
    // Whole minutes since the epoch. For example, now = 125000 gives 2.08, which truncates to 2,
    // so ticks at 125 s and 179 s do nothing and the handles are called again only at 180 s.
    long minuteCount = (long)(now / 60000.0D);
    if (myLastLiveMinuteCount == minuteCount) {
      return;
    }
    myLastLiveMinuteCount = minuteCount;
    int n = myHandles.size();
    for (int i = 0; i < n; i++) {
      myHandles.get(i).liveSecond(now);
    }
  }
  
  private void validateLiveMode() {
    // Live mode needs both a live moment and playback, so pausing or scrubbing the moment stops
    // per-minute updates.
    boolean isLiveMode = (myMoment.isLive()) && (myIsPlay);
    if (myIsLiveMode == isLiveMode) {
      return;
    }
    myIsLiveMode = isLiveMode;
    myLiveTimer.setRunning(isLiveMode);
    if (isLiveMode)
    {
      myLiveTimer.onTick.add(onLiveSecond);
      // Applies the current time at once rather than waiting up to a second for the first timer
      // tick.
      reflectLiveTime(getMoment().getTimeMs());
    }
    else
    {
      myLiveTimer.onTick.remove(onLiveSecond);
    }
  }
  
  public void dispose() {
    myTapListener.detach();
    myMoment.onChange.remove(onMomentChange);
    int n = myHandles.size();
    for (int i = 0; i < n; i++) {
      myHandles.get(i).dispose();
    }
    myHandles = null;
    // onLiveSecond is only registered while live mode is on, so it is removed only in that case.
    if (myIsLiveMode) {
      myLiveTimer.onTick.remove(onLiveSecond);
      myLiveTimer.stop();
    }
    myLiveTimer = null;
    mySoundController.dispose();
    mySoundController = null;
  }
  
  public Moment getMoment() {
    return myMoment;
  }
  
  public TownClockSoundController getSoundController() {
    return mySoundController;
  }
  
  public Ticker getTicker() {
    return myTicker;
  }
  
  public void setPlay(boolean play) {
    if (myIsPlay == play) {
      return;
    }
    // The sound controller follows the play flag even before live mode is recomputed.
    mySoundController.setPlay(play);
    myIsPlay = play;
    validateLiveMode();
  }
  
  public void update() {
    // An extra poll between timer ticks; the minute check in reflectLiveTime keeps it from moving
    // the hands more than once per minute.
    if (myIsLiveMode) {
      reflectLiveTime(getMoment().getTimeMs());
    }
  }
}
