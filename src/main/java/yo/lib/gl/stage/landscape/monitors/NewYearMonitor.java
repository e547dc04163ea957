/*
 * Decides whether the landscape shows a snowman and garlands, from the context's local date,
 * season, location and haveFun flag. It listens to the context's change events and re-evaluates
 * when the day changes. It keeps two flags and fires a dispatcher event only when a flag flips.
 * Readers query the flags through getShowSnoman and toShowGarlands.
 */
package yo.lib.gl.stage.landscape.monitors;

import rs.lib.mp.time.MomentUtil;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import core.lib.event.EventDispatcher;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class NewYearMonitor {
    private static long TEST_DATE = MomentUtil.dateToTime(2020, 3, 30);
    /**
     * When true, update forces both flags on.
     */
    public static boolean DEBUG = false;
    public static final String EVENT_SNOWMAN_VISIBLE_CHANGE = "snowmanVisibleChange";
    public static final String EVENT_GARLANDS_VISIBLE_CHANGE = "garlandsVisibleChange";
    public EventDispatcher onSnowmanVisibleChange;
    public EventDispatcher onGarlandsVisibleChange;
    private LandscapeContext context;
    private boolean myShowSnowman;
    private boolean myShowGarlands;

    public NewYearMonitor(LandscapeContext context) {
        this.myShowSnowman = false;
        this.myShowGarlands = false;
        this.onSnowmanVisibleChange = new EventDispatcher();
        this.onGarlandsVisibleChange = new EventDispatcher();
        // The dispatchers must exist before this call, because setContext runs update, which may
        // dispatch. onStageChange, a field initializer, is already set by now.
        this.setContext(context);
    }

    public void dispose() {
        LandscapeContext context = this.context;
        // A second call returns at once, since context is already null.
        if(context == null) return;
        context.onChange.remove(this.onStageChange);
        this.context = null;
    }

    public boolean getShowSnoman() {
        return this.myShowSnowman;
    }

    private EventListener<Event> onStageChange = event -> {
        // Assumes every change event is a DataEvent carrying a LandscapeContextDelta; changes that
        // touch neither all nor day are ignored.
        LandscapeContextDelta delta = (LandscapeContextDelta) ((DataEvent) event).data;
        if (delta.all || delta.day) this.update();
    };

    public void setContext(LandscapeContext contextValue) {
        this.context = contextValue;
        if (this.context == null) return;

        this.context.onChange.add(this.onStageChange);

        this.update();
    }

    public boolean toShowGarlands() {
        return this.myShowGarlands;
    }

    public void update() {
        // Without location info, the flags keep their previous values and no event fires.
        if (this.context.getLocation().getInfo() == null) return;
        boolean haveFun = this.context.haveFun();
        long now = this.context.moment.getTime();
        long offset = MomentUtil.timeZoneOffset(this.context.moment.getTimeZone());
        // Shifts the moment's time by its zone offset so the date checks use the local calendar.
        long localTime = MomentUtil.toLocalTime(now, offset);

        boolean isNy;
        boolean isChristmas;

        // Locations flagged as CIS use a different end for the New Year period.
        long nyEnd = NewYear.NY_END;
        if (this.context.getLocation().getInfo().isCis()) {
            nyEnd = NewYear.CIS_NY_END;
        }

        isNy = MomentUtil.compare(localTime, nyEnd, false) <= 0;
        isChristmas = MomentUtil.compare(localTime, NewYear.CHRISTMAS_START, false) >= 0;

        boolean isSpring = MomentUtil.compare(localTime, NewYear.AVERAGE_SUMMER_START, false) <= 0;
        boolean isWinter = this.context.getDay().getSeasonId().equals("winter");
        // Example: haveFun on, season "winter" and a date at or after CHRISTMAS_START gives a
        // snowman; the same date in a non-winter season does not.
        boolean snowmanVisible = haveFun && ((isChristmas || isSpring) && isWinter);
        if (NewYearMonitor.DEBUG) snowmanVisible = true;
        boolean snowman = this.myShowSnowman;
        // Stores the new value before dispatching, so listeners that read the getter see it.
        if (snowman != snowmanVisible) {
            this.myShowSnowman = snowmanVisible;
            Event event = new Event("snowmanVisibleChange");
            this.onSnowmanVisibleChange.dispatch(event);
        }

        boolean garlandsVisible = false;
        if (haveFun) {
            if (isChristmas || isNy) {
                garlandsVisible = true;
            }
        }

        if (NewYearMonitor.DEBUG) garlandsVisible = true;
        // The local variable snowman is reused here to hold the previous garland flag.
        snowman = this.myShowGarlands;
        if (snowman != garlandsVisible) {
            this.myShowGarlands = garlandsVisible;
            Event event = new Event("garlandsVisibleChange");
            this.onGarlandsVisibleChange.dispatch(event);
        }
    }
}
