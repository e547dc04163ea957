/*
 * Rotates one clock hand display object to match the host's moment, either snapping at once or
 * stepping with a short animation. Angles are the time value times the degrees for the type (30
 * for hours, 6 for minutes and seconds), converted to radians for setRotation. The constructor and
 * every moment change snap the hand through instantMotion. In live mode the host calls liveSecond.
 * A hand other than the hours hand with a changed value then registers the tick listener on the
 * host's ticker. That listener removes itself when the animation ends, and liveSecond or dispose
 * remove it if it is still running.
 */
package yo.lib.gl.town.clock;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.Logger;
import core.lib.util.StringUtils;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.MomentUtil;

public class ClockHandle {
    private static final int MOTION_PERIOD = 200;
    private static final int MOTION_EASING_TIME = 400;
    private static final int MOTION_EASING_AMP = 2;
    private static final int MOTION_EASING_ITERATIONS = 4;
    private Clock myHost;
    private String myType;
    private float myLastValue = Float.NaN;
    private DisplayObject myDob;
    private boolean myIsMotionRunning = false;
    public static final String TYPE_SECOND = "seconds";
    public static final String TYPE_MINUTE = "minutes";
    public static final String TYPE_HOUR = "hours";
    private long myMotionStart;
    private static final Map<String, Integer> DEGREES_IN_TYPE;

    static {
        Map<String, Integer> m = new HashMap<>();
        m.put("minutes", 6);
        m.put("hours", 30);
        m.put("seconds", 6);
        DEGREES_IN_TYPE = m;
    }

    // Turns the handle one step, then lets it settle with a damped wobble.
    private EventListener<Event> tick = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // The animation runs in two phases. For the first 200 ms it sweeps linearly from the
            // previous value to the new one; for example, minute 15 at dt = 100 gives 14*6 + 6*0.5
            // = 87 degrees. For the next 400 ms it wobbles around the target with an offset of (1
            // - y) * 2 * sin(4πy), whose amplitude decays from 2 degrees to 0. At 600 ms it rests
            // exactly on 90 degrees and unregisters itself.
            long dt = System.currentTimeMillis() - myMotionStart;
            float angleToGo;
            float y;
            if (dt > MOTION_PERIOD) {
                dt -= MOTION_PERIOD;
                angleToGo = myLastValue * DEGREES_IN_TYPE.get(myType);
                y = (float) dt / MOTION_EASING_TIME;
                angleToGo += (1 - y) * MOTION_EASING_AMP * Math.sin(MOTION_EASING_ITERATIONS * y * Math.PI);
                myDob.setRotation((float)(angleToGo * Math.PI / 180));
                if (dt >= MOTION_EASING_TIME) {
                    myIsMotionRunning = false;
                    myHost.getTicker().onTick.remove(tick);
                }
            } else {
                // myLastValue already holds the new value, so the value minus 1 is the previous
                // position. At minute 0 the sweep runs from -6 to 0 degrees, which looks the same
                // as 354 to 360.
                angleToGo = (myLastValue - 1) * DEGREES_IN_TYPE.get(myType);
                angleToGo += DEGREES_IN_TYPE.get(myType) * ((float) dt / MOTION_PERIOD);
                myDob.setRotation((float)(angleToGo * Math.PI / 180));
            }
        }
    };

    private EventListener<Event> onMomentChange = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            long time = myHost.getMoment().getTimeMs();
            instantMotion(time);
        }
    };

    public ClockHandle(Clock host, String type, DisplayObject dob) {
        myHost = host;
        myType = type;
        myDob = dob;
        myHost.getMoment().onChange.add(onMomentChange);
        instantMotion(myHost.getMoment().getTimeMs());
    }

    private float getRealValue(long time)
    {
        if (StringUtils.isEqual(myType, TYPE_HOUR)) {
            // The hours value is returned without the int cast that minutes and seconds get.
            return MomentUtil.getHours(time);
        } else if (StringUtils.isEqual(myType, TYPE_MINUTE)) {
            return (int) MomentUtil.getMinutes(time);
        } else if (StringUtils.isEqual(myType, TYPE_SECOND)) {
            return (int) MomentUtil.getSeconds(time);
        }

        return 0;
    }

    private void instantMotion(long time)
    {
        float value = getRealValue(time);
        // NaN marks a hand that has never been placed, so the first call always sets a rotation.
        if (!Float.isNaN(myLastValue) && ((value == myLastValue))) return;
        myLastValue = value;
        float angle = value * DEGREES_IN_TYPE.get(myType);
        myDob.setRotation((float)(angle * Math.PI / 180));
    }

    private void startMotion() {
        // A second start while animating only logs a warning, so the ticker never holds tick
        // twice.
        if (myIsMotionRunning) {
            Logger.warn("ClockHandle.startMotion(), alread running");
            return;
        }
        myIsMotionRunning = true;
        myMotionStart = System.currentTimeMillis();
        myHost.getTicker().onTick.add(tick);
    }

    public void dispose() {
        myHost.getMoment().onChange.remove(onMomentChange);
        if (myIsMotionRunning) {
            myIsMotionRunning = false;
            myHost.getTicker().onTick.remove(tick);
        }
        myDob = null;
    }
    
    public void liveSecond(long time) {
        // If the next live time arrives while an animation is still running, the animation is cut
        // short and the hand snaps to that time.
        if (myIsMotionRunning) {
            myIsMotionRunning = false;
            myHost.getTicker().onTick.remove(tick);
            instantMotion(time);
            return;
        }
        if (myType == TYPE_HOUR)
        {
            instantMotion(time);
            return;
        }
        
        float value = getRealValue(time);
        // An unchanged value starts no animation. A changed value is stored before startMotion,
        // which tick depends on.
        if (value == myLastValue) return;
        myLastValue = value;
        startMotion();
    }
}
