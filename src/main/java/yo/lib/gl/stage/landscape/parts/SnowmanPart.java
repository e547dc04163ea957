/*
 * Shows a snowman in winter while the new-year monitor allows it, revealing more pieces on each
 * December day before the 24th. Its eyes blink at random intervals except during the sleep hours.
 * doCreateContent builds the content and subscribes a new sleep monitor, the blink timer and the
 * new-year monitor; doBeforeRemoveContent undoes those same subscriptions. After content is added,
 * update sets the visible pieces, then the tint, then whether the blink timer runs. Context deltas
 * for "all" or "day" re-check whether content is needed, while "light" deltas only re-tint.
 */
package yo.lib.gl.stage.landscape.parts;

import java.util.ArrayList;
import java.util.Calendar;

import kit.core.CloudTiming;
import kit.core.util.RandomUtils;
import core.lib.util.StringUtils;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.MovieClip;
import rs.lib.mp.display.SpritePlayer;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.time.CalendarUtils;
import rs.lib.mp.time.MomentCalendar;
import rs.lib.mp.time.MomentUtil;
import rs.lib.mp.time.SleepMonitor;
import rs.lib.mp.time.TimeMarker;
import rs.lib.mp.time.Timer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class SnowmanPart extends SpriteTreePart {
	public static boolean DEBUG = false;
	private SpritePlayer myLeftEyePlayer;
	private SpritePlayer myRightEyePlayer;
	public float scale = 1;
	private SleepMonitor mySleepMonitor;
	/**
	 * The delay set here is replaced by scheduleNextBlink before each blink restart.
	 */
	private Timer myBlinkTimer = new Timer(1000, 1);
    /**
     * The eye players are created together, so checking the left one covers both. Each blink
     * restarts both players from frame 11 without looping, then queues the next blink.
     */
    private EventListener<Event> tickBlink = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                if (myLeftEyePlayer != null) {
					myLeftEyePlayer.reset();
					myLeftEyePlayer.setFrame(11);
					myLeftEyePlayer.setPlaying(true);
					myLeftEyePlayer.setLooping(false);
					myRightEyePlayer.reset();
					myRightEyePlayer.setFrame(11);
					myRightEyePlayer.setPlaying(true);
					myRightEyePlayer.setLooping(false);
				}

                scheduleNextBlink();
            }
	};
    private EventListener<Event> onSleepChange = (event) -> updateEyes();

	public SnowmanPart(String name) {
        this(name, null);
	}

	public SnowmanPart(String name, String contentName) {
		super("landscape/share/snowman", name, contentName);
		setDistance(20);

	}

	private void scheduleNextBlink() {
		// The next blink comes between 1.5 and 4 seconds later, truncated to whole milliseconds.
		long nextMs = (long)RandomUtils.randomFloat(1500f, 4000f);
		myBlinkTimer.setDelay(nextMs);
		myBlinkTimer.reset();
		myBlinkTimer.start();
	}

	private void update() {
		if (myContent == null) {
			return;
		}
		updateFrame();
		updateLight();
		validatePlay();
	}

	/**
	 * Without eye players the timer is simply stopped. While asleep, both eyes are held on frame
	 * 11 and the timer stops. On waking, the players are reset and the timer is restarted if it is
	 * idle.
	 */
	private void updateEyes () {
		boolean alseeep = StringUtils.isEqual(mySleepMonitor.getValue(), "sleep");
		if (myLeftEyePlayer == null) {
			myBlinkTimer.stop();
		} else if (alseeep) {
			myLeftEyePlayer.getTimeline().gotoFrame(11);
			myLeftEyePlayer.setPlaying(false);
			myRightEyePlayer.getTimeline().gotoFrame(11);
			myRightEyePlayer.setPlaying(false);
			myBlinkTimer.stop();
		} else {
			myLeftEyePlayer.reset();
			myRightEyePlayer.reset();
			if (!myBlinkTimer.isRunning()) {
				myBlinkTimer.start();
			}
		}
	}

	// In December the snowman is built up part by part during the week up to the 24th
	private void updateFrame() {
		long moment = context.moment.getTime();
		int month = MomentUtil.getMonth(context.moment.getTimeMs());
		// Outside December, day stays 7, so the whole snowman is shown.
		int day = 7;
		boolean discover = month + 1 == 12;
		if (discover) {
			float timeZone = context.moment.getTimeZone();
			MomentCalendar calendar = CalendarUtils.create();
			// The zone is set before the time, so the calendar's fields hold the local date.
			calendar.setTimeZoneOffset(MomentUtil.timeZoneOffset(timeZone));
			calendar.setTimeInMillis(moment);
			// The month and date are set on the local calendar, keeping the moment's year and time
			// of day.
			calendar.set(Calendar.MONTH, 11);
			calendar.set(Calendar.DATE, 24);
            // In debug mode the target is rebuilt without the moment's time or time zone.
            if (DEBUG || CloudTiming.debug) {
                calendar = CalendarUtils.create();
                calendar.set(Calendar.MONTH, 11);
                calendar.set(Calendar.DATE, 24);
            }
			// 518400000 ms is six days, so the reference point is the 18th. The day count against
			// it, plus one, gives the stage.
			day = (int)(MomentUtil.daysBetween(moment, calendar.getTimeInMillis() - 518400000L) + 1);
		}

		// DEBUG forces stage 7, and any count is clamped to 1..7.
		day = Math.min(7, Math.max(1, DEBUG ? 7 : day));

		// Pieces accumulate by stage: 2 adds button2, 3 the head and button1, 4 button3, 5 the
		// eyes, smile and hands, 6 the nose and 7 the hat. Every child is dereferenced, so the
		// symbol must contain them all.
		DisplayObjectContainer head = (DisplayObjectContainer)myContent.getChildByNameOrNull("head");
		DisplayObject button2 = myContent.getChildByNameOrNull("button2");
		button2.setVisible(day >= 2);
		head.setVisible(day >= 3);
		DisplayObject button1 = myContent.getChildByNameOrNull("button1");
		button1.setVisible(day >= 3);
		DisplayObject button3 = myContent.getChildByNameOrNull("button3");
		button3.setVisible(day >= 4);
		DisplayObject leftEye = head.getChildByNameOrNull("leftEye");
		leftEye.setVisible(day >= 5);
		DisplayObject rightEye = head.getChildByNameOrNull("rightEye");
		rightEye.setVisible(day >= 5);
		DisplayObject smile = head.getChildByNameOrNull("smile");
		smile.setVisible(day >= 5);
		DisplayObject leftHand = myContent.getChildByNameOrNull("leftHand");
		leftHand.setVisible(day >= 5);
		DisplayObject rightHand = myContent.getChildByNameOrNull("rightHand");
		rightHand.setVisible(day >= 5);
		DisplayObject nose = head.getChildByNameOrNull("nose");
		nose.setVisible(day >= 6);
		DisplayObject hat = myContent.getChildByNameOrNull("hat");
		hat.setVisible(day >= 7);

		// The eye state is refreshed after the pieces change visibility.
		updateEyes();
	}


	private void updateLight() {
		if (myContent == null) {
			return;
		}
        setDistanceColorTransform(myContent, getDistance(), "snow");
	}

	private void validatePlay() {
		if (myContent == null) {
			return;
		}
		boolean alseeep = StringUtils.isEqual(mySleepMonitor.getValue(), "sleep");
		// The blink timer runs only while the part is playing and the snowman is awake.
		boolean isPlay = isPlay() && myContent != null && !alseeep;
		if (isPlay) {
			myBlinkTimer.start();
        } else {
			myBlinkTimer.stop();
		}
	}

	@Override
	protected void doAfterAddContent() {
		update();
	}

	@Override
	protected void doBeforeRemoveContent() {
		// Undoes every subscription made in doCreateContent and releases the monitor and eye
		// players made there, so content can be created again without duplicates.
		myBlinkTimer.onTick.remove(tickBlink);
		myBlinkTimer.stop();
		mySleepMonitor.onChange.remove(onSleepChange);
		mySleepMonitor.dispose();
		if (myLeftEyePlayer != null) {
			myLeftEyePlayer.dispose();
			myRightEyePlayer.dispose();
		}
		context.newYearMonitor.onSnowmanVisibleChange.remove(onSnowmanVisibleChange);
	}

	@Override
	protected DisplayObjectContainer doCreateContent(SpriteTree spriteTree) {
		DisplayObjectContainer snowman = (DisplayObjectContainer)spriteTree.getSymbol("Snowman");
		// A missing symbol returns null, which makes addContent throw.
		if (snowman == null) {
            CloudTiming.logWarning("SnowmanPart, content is null (Snowman dob not found in SpriteTree), season=" + context.getDay().getSeasonId());
			return null;
		}
		// Sleep begins at hour 20 and waking at hour 9.
		mySleepMonitor = new SleepMonitor(context.moment);
		ArrayList<TimeMarker> intervals = new ArrayList<TimeMarker>();
		intervals.add(new TimeMarker(20f, "sleep"));
		intervals.add(new TimeMarker(9f, "wake"));
		mySleepMonitor.setEntries(intervals);

		context.newYearMonitor.onSnowmanVisibleChange.add(onSnowmanVisibleChange);

		snowman.setScaleX(this.scale);
		snowman.setScaleY(this.scale);
		myBlinkTimer.onTick.add(tickBlink);
		mySleepMonitor.onChange.add(onSleepChange);
		
		DisplayObjectContainer head = (DisplayObjectContainer)snowman.getChildByNameOrNull("head");
		MovieClip leftEye = (MovieClip) head.getChildByNameOrNull("leftEye");
		MovieClip rightEye = (MovieClip) head.getChildByNameOrNull("rightEye");
        // Eye players are made only when a left eye exists, and the right eye is assumed to exist
        // with it.
        if (leftEye != null) {
			// The frame speed is 30 divided by the time scale and truncated; a time scale of 2
			// gives 15.
			int rate = (int)(30/CloudTiming.timeScale);
			myLeftEyePlayer = new SpritePlayer(leftEye);
			myLeftEyePlayer.setFrameSpeed(rate);
			myRightEyePlayer = new SpritePlayer(rightEye);
			myRightEyePlayer.setFrameSpeed(rate);
		}
		return snowman;
	}

	@Override
	protected void doDispose() {
		// Null checks are needed because content may never have been created. super.doDispose then
		// releases the load task.
		if (mySleepMonitor != null) {
			mySleepMonitor.dispose();
			mySleepMonitor = null;
		}
		if (myLeftEyePlayer != null) {
			myLeftEyePlayer.dispose();
			myLeftEyePlayer = null;
		}
		if (myRightEyePlayer != null) {
			myRightEyePlayer.dispose();
			myRightEyePlayer = null;
		}
		super.doDispose();
	}

	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta delta) {
		// Re-checking the need may add or remove content. updateLight does nothing when there is
		// no content.
		boolean updateContent = delta.all || delta.day;
		if (updateContent) {
			updateContent();
			updateLight();
			return;
		}

		if (myContent == null) {
			return;
		}

		if (delta.light) {
			updateLight();
		}
	}

	@Override
	protected boolean doNeedContent() {
		// Content is needed only while attached, in the winter season, and when the new-year
		// monitor allows the snowman.
		boolean needContent = isAttached && context.getDay().getSeasonId().equals("winter")
				&&
				context.newYearMonitor.getShowSnoman();
		return needContent;
	}

	@Override
	protected void doPlay(boolean isPlay) {
		validatePlay();
	}

    /**
     * A change in the snowman's visibility re-evaluates whether content should exist.
     */
    private EventListener<Event> onSnowmanVisibleChange = (EventListener<Event>) event -> updateContent();
}
