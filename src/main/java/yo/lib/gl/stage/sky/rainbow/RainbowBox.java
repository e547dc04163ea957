/*
 * Shows a rainbow effect in the sky when the sun is observed, the weather suits, rain is found
 * between sunrise and sunset, and an hourly seeded roll passes. doSkyChange and doContentVisible
 * refresh the cached rain flag and invalidate the box. doValidate then decides the target
 * visibility, creates the effect once, and re-rolls its geometry. Visibility changes fade in or
 * out through onFadeTick on ticker30, which removes itself at 0 or 1. updateRainbow multiplies the
 * model, fade, sun-altitude, cloud and air factors into the final alpha.
 */
package yo.lib.gl.stage.sky.rainbow;

import java.util.List;
import java.util.Random;

import app.weather.App;
import app.core.model.weather.state.ForecastInterval;
import moment.model.MomentModelState;

import app.texture.Texture;

import rs.lib.gl.effect.RainbowEffect;
import rs.lib.mp.astro.SunTimeSpan;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.math.MathUtils;
import rs.lib.mp.time.Moment;
import rs.lib.mp.time.MomentUtil;

import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.sky.Sky;
import yo.lib.gl.stage.sky.SkyPartBox;
import yo.lib.gl.stage.sky.model.SkyModel;
import yo.lib.gl.stage.sky.model.SkyModelDelta;
import yo.lib.mp.model.location.LocationIdUtil;
import yo.lib.mp.model.location.weather.CurrentWeather;
import yo.lib.mp.model.location.weather.ForecastWeather;
import yo.lib.mp.model.location.weather.LocationWeather;

public class RainbowBox extends SkyPartBox {
    private static final float FADE_ALPHA_SPEED_PER_MS = 0.001f;
    private RainbowEffect myRainbow;
    /**
     * Each tick moves myFadeAlpha by deltaMs × 0.001 toward the target, so a 30 ms tick changes it
     * by 0.03 and a full fade takes about a second. When it reaches 0 the effect is hidden.
     */
    private EventListener<Event> onFadeTick = new EventListener<Event>() {

        @Override
        public void onEvent(Event e) {
            long dt = getLandscapeContext().ticker30.deltaMs;
            boolean end = false;
            if (myTargetVisibility) {
                myFadeAlpha += dt * FADE_ALPHA_SPEED_PER_MS;
                if (myFadeAlpha > 1f) {
                    myFadeAlpha = 1;
                    end = true;
                }
            } else {
                myFadeAlpha -= dt * FADE_ALPHA_SPEED_PER_MS;
                if (myFadeAlpha < 0) {
                    myFadeAlpha = 0;
                    end = true;
                    myRainbow.setVisible(false);
                }
            }
            updateRainbow();
            if (end) {
                myIsFading = false;
                getLandscapeContext().ticker30.onTick.remove(onFadeTick);
            }
        }
    };
    private float myModelY = 0;
    private float myModelAlpha = 1;
    private long myRandomiseDate = 0;
    /**
     * Cached by updateHaveRainBetweenSunriseAndSunset so that doValidate does not scan the
     * forecast on each pass.
     */
    boolean myHaveRainBetweenSunriseAndSunset = false;
    private boolean myTargetVisibility = false;
    private float myFadeAlpha = 0;
    private boolean myIsFading = false;
    private Random myRandomGenerator = new Random();

    public RainbowBox(Sky sky) {
        super(sky);
    }

    /**
     * Returns true at once if the moment is now and the current weather is valid rain. Otherwise
     * it scans the forecast intervals from the sunrise index to the sunset index inclusive. A
     * missing sunrise index starts the scan at 0, and a missing sunset index (-1) makes the loop
     * run zero times, giving false.
     */
    private boolean haveRainBetweenSunriseAndSunset() {
        LocationWeather locationModel = getLandscapeContext().getLocation().weather;
        CurrentWeather locationInfo = locationModel.current;
        if (getLandscapeContext().moment.isNow() && locationInfo.isValid() && locationInfo.weather.sky.precipitation.isRain()) {
            return true;
        }
        ForecastWeather locationDays = locationModel.forecast;
        if (!locationDays.isLoaded()) {
            return false;
        }
        SunTimeSpan sunTimeSpan = getLandscapeContext().momentModel.day.getSunTimeSpan();
        double sunrise = sunTimeSpan.getSunrise();
        double sunset = sunTimeSpan.getSunset();
        Moment moment = getLandscapeContext().moment;
        float tz = moment.getTimeZone();
        // Sunrise and sunset are local hours of the day, turned into local ms at the moment's date
        // and then into UTC for the interval lookup.
        long sunriseUTC = MomentUtil.getTimeForHour(moment.getTimeMs(), (float) sunrise);
        long sunsetUTC = MomentUtil.getTimeForHour(moment.getTimeMs(), (float) sunset);
        long sunriseTzMillis = MomentUtil.applyTimeZone(sunriseUTC, tz);
        long sunsetTzMillis = MomentUtil.applyTimeZone(sunsetUTC, tz);

        List<ForecastInterval> dayList = locationDays.getIntervals();
        int startIndex = locationDays.findIntervalIndex(sunriseTzMillis);
        if (startIndex == -1) {
            startIndex = 0;
        }
        int endIndex = locationDays.findIntervalIndex(sunsetTzMillis);
        for (int i = startIndex; i < endIndex + 1; i++) {
            if (dayList.get(i).getWeather().sky.precipitation.isRain()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Radius falls in [350, 550) and the horizontal shift in (−0.6, 0.6) of the box width. The
     * centre offset rainbowY, which updateRainbow places below the box bottom, also sets how much
     * of each end of the half-circle arc is trimmed.
     */
    private void randomiseRainbow(RainbowEffect rainbow) {
        Math.random();
        Math.random();
        Math.random();
        Math.random();
        float radius = (float) (Math.random() * 200 + 350);
        float shiftFraction = (float) (Math.random() * 0.6);
        if (Math.random() < 0.5f) {
            shiftFraction = -shiftFraction;
        }
        float stageW = getWidth();

        rainbow.setRadius(radius);
        float rainbowY = radius - 198.0829f;
        float angle = (float) (Math.PI / 2 - (float) Math.acos((radius - 198.0829f) / radius));
        rainbow.setArc(-(float) Math.PI + angle, -angle);
        rainbow.setWidth(120);
        rainbow.setX(getWidth() / 2 + shiftFraction * stageW);
        myModelY = 0 + rainbowY;

        myModelAlpha = 0.2333855f;
        updateRainbow();
    }

    /**
     * Showing sets the effect visible at once, so the fade-in can be seen. If a fade is already
     * running, its listener simply follows the new target, so it is not added twice.
     */
    private void setTargetVisibility(boolean v) {
        if (myTargetVisibility == v) return;
        myTargetVisibility = v;
        if (v) myRainbow.setVisible(true);
        if (myIsFading) return;
        // start fading on the ticker
        myIsFading = true;
        getLandscapeContext().ticker30.onTick.add(onFadeTick);
        updateRainbow();
    }

    private void updateHaveRainBetweenSunriseAndSunset() {
        myHaveRainBetweenSunriseAndSunset = haveRainBetweenSunriseAndSunset();
    }

    /**
     * sunAlpha maps a sun altitude of 5..10 onto 0..1, so 7.5 gives 0.5. The rainbow fades as the
     * sun climbs, as overcast rises, and as the air alpha at distance 1500 rises.
     */
    private void updateRainbow() {
        myRainbow.setY(getHeight() + myModelY);
        double sunAltitude = getLandscapeContext().getAstro().position.sun.altitude;
        float cloudAlpha = 1 - getLandscapeContext().getWeather().sky.getOvercast();
        float airAlpha = 1 - getLandscapeContext().air.distanceAirAlpha(1500);
        float sunAlpha = MathUtils.map((float) sunAltitude, 5, 10, 0, 1);
        float alpha = myModelAlpha * myFadeAlpha * sunAlpha * cloudAlpha * airAlpha;
        myRainbow.setAlpha(alpha);
    }

    @Override
    protected void doContentVisible(boolean value) {
        if (!value) return;
        updateHaveRainBetweenSunriseAndSunset();
        invalidate();
    }

    @Override
    protected void doDispose() {
        if (myIsFading) {
            // stop fading tick
            myIsFading = false;
            getLandscapeContext().ticker30.onTick.remove(onFadeTick);
        }
        super.doDispose();
    }

    @Override
    protected void doSkyChange(DataEvent e) {
        SkyModelDelta d = (SkyModelDelta) e.data;
        if (!d.all && d.contextDelta == null && !d.size) return;
        if (d.all || d.contextDelta != null && (d.contextDelta.all || d.contextDelta.weather)) updateHaveRainBetweenSunriseAndSunset();
        invalidate();
    }

    @Override
    protected void doValidate() {
        SkyModel model = getSkyModel();
        LandscapeContext context = getLandscapeContext();
        Moment moment = context.moment;
        long clockTime = moment.getTimeMs();
        boolean sunVisible = model.isSunObserved() && isContentVisible() && context.haveFun();
        // Hides the effect immediately, without a fade, whenever the sun is not shown.
        if (!sunVisible) {
            if (myRainbow != null) {
                myRainbow.setVisible(false);
                myTargetVisibility = false;
            }
            return;
        }

        // Seed = (location id + hour index) * 1111151, so a location gets the same roll all
        // through an hour; roll < 0.1 passes in about 10% of hours.
        long h = context.momentModel.moment.getTimeMs() / 3600000L;
        String locationId = context.getLocation().getResolvedId();
        long wantedSeed = LocationIdUtil.toLong(locationId);
        if (MomentUtil.isUnset(wantedSeed)) {
            throw new IllegalStateException("Unexpected locationId, not a long, id=" + locationId);
        }
        myRandomGenerator.setSeed((wantedSeed + h) * 1111151L);

        float roll = myRandomGenerator.nextFloat();
        MomentModelState weather = context.getWeather();
        float temperature = weather.temperature.getValue();
        // Temperature must be within 5..25 inclusive; the roll is applied afterwards.
        boolean visible =
                weather.isAvailable &&
                temperature >= 5 && temperature <= 25 &&
                myHaveRainBetweenSunriseAndSunset &&
                context.haveFun();
        visible = visible && roll < 0.1f;

        // The effect is created lazily the first time a rainbow should appear, and it is then kept
        // and only shown or hidden.
        if (visible && myRainbow == null) {
            name = "RainbowBox";
            Texture texture = (Texture) App.getCurrent().getTexturesRepo().rainbowTextureTask.texture;
            myRainbow = new RainbowEffect(texture);
            addChild(myRainbow);
        }

        if (myRainbow == null) return;

        setTargetVisibility(visible);
        // While fading out the effect stays visible, so geometry and alpha keep updating until
        // onFadeTick hides it.
        if (!myRainbow.isVisible()) {
            return;
        }

        // Re-rolls the geometry the first time, or on a live moment whenever the clock time
        // differs from the last roll.
        boolean needRandomize = MomentUtil.isUnset(myRandomiseDate) || moment.isLive() && myRandomiseDate != clockTime;
        if (needRandomize) {
            myRandomiseDate = clockTime;
            randomiseRainbow(myRainbow);
        }
        updateRainbow();
    }

    public void test() {
        randomiseRainbow(myRainbow);
    }
}
