/*
 * Draws cumulus clouds as a ClassicCloudField built from the sky atlas, together with an Amelie
 * controller. Sky change events drive reflectSkyModel, which maps the current and next cloud
 * states of the weather transition to density and horizon gap templates, adds a transition phase,
 * and applies them. Validation then positions and sizes the field, sets its speed from the wind,
 * recolors it from light and mist, and syncs playback. ticker30 advances the field in time from
 * construction until dispose removes the listener.
 */
package yo.lib.gl.stage.sky.clouds;

import java.util.HashMap;

import moment.model.MomentModelState;
import app.main.model.core.moment.weather.WeatherTransition;

import kit.core.CloudTiming;
import kit.core.color.ArgbColor;
import core.lib.util.StringUtils;

import rs.lib.mp.FloatRange;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.color.ColorUtils;
import rs.lib.mp.display.TextureAtlas;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.Sky;
import yo.lib.gl.stage.sky.SkyPartBox;
import yo.lib.gl.stage.sky.clouds.classicCloudField.ClassicCloudField;
import yo.lib.gl.stage.sky.model.SkyModelDelta;

/**
 * Box with cumulus clouds and Amelie
 */
public class CumulusCloudsBox extends SkyPartBox {
    /**
     * Multiplier on cloud speed in doValidate; 1 leaves the wind-derived speed unchanged.
     */
    public float debugAcceleration;
    private ClassicCloudField myField;

    /**
     * Scratch color passed to getAlphaColorForY on each updateLight call.
     */
    private ArgbColor myTempAlphaColor;

    private AmelieController myAmelieController;

    /**
     * Prefix of the cloud texture names in the sky atlas
     */
    public String textureNamePrefix;
    public int textureCount;
    private HashMap<String, CumulusCloudTemplate> myTemplateMap;

    public CumulusCloudsBox(Sky sky) {
        super(sky);

        debugAcceleration = 1;

        myTempAlphaColor = new ArgbColor();

        myAmelieController = new AmelieController(this);

        textureNamePrefix = "cloud";
        textureCount = 5;
        // The sky must be a ClassicSky, or this cast throws ClassCastException.
        TextureAtlas atlas = ((ClassicSky) sky).getAtlas();
        myField = new ClassicCloudField(atlas, textureNamePrefix, textureCount);
        myField.coupleScaleAndZ(1, 4000);
        myField.setZRange(new FloatRange(2000, 4500));
        addChild(myField);

        // Registered here and removed in doDispose; on each tick the field receives ticker30's
        // current time.
        sky.getModel().landscapeContext.ticker30.onTick.add(tick);
    }

    private EventListener<Event> tick = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            long ms = sky.getModel().landscapeContext.ticker30.time;
            myField.tick(ms);
        }
    };

    private CumulusCloudTemplate getTemplate(String cloudsMode) {
        // Templates are built on first use; any mode not listed here throws instead of falling
        // back to a default.
        if (myTemplateMap == null) {
            myTemplateMap = new HashMap<>();
            myTemplateMap.put("fair", new CumulusCloudTemplate(10, 0.075f));
            myTemplateMap.put("partlyCloudy", new CumulusCloudTemplate(10, 0.75f));
            myTemplateMap.put("mostlyCloudy", new CumulusCloudTemplate(52, 1.5f));
        }
        CumulusCloudTemplate t = myTemplateMap.get(cloudsMode);
        if (t == null) {
            throw new RuntimeException("clouds template not found, cloudsMode=\"" + cloudsMode + "\"");
        }
        return t;
    }

    private void reflectSkyModel() {
        WeatherTransition weatherTransition = getLandscapeContext().momentModel.weather.clouds;
        String currentState = weatherTransition.current.getValue();
        String nextState = weatherTransition.next.getValue();
        String state;
        float density;
        float horizonGap;
        // Null, clear and overcast have no cumulus clouds, so they map to density 0 and horizon
        // gap 0 without a template lookup.
        boolean havePreviousClouds = ((currentState != null) && !StringUtils.isEqual(currentState, "clear") &&
                !StringUtils.isEqual(currentState, "overcast"));
        if (havePreviousClouds) {
            state = currentState;
            CumulusCloudTemplate template = getTemplate(state);
            density = template.density;
            horizonGap = template.horizonGap;
        } else {
            density = 0;
            horizonGap = 0;
        }

        myField.setHorizonGap(horizonGap);
        myField.setDensity(density);

        boolean haveNextClouds = ((nextState != null) && !StringUtils.isEqual(nextState, "clear") &&
                !StringUtils.isEqual(nextState, "overcast"));
        if (haveNextClouds) {
            state = nextState;
            CumulusCloudTemplate template = getTemplate(state);
            density = template.density;
            horizonGap = template.horizonGap;
        } else {
            density = 0;
            horizonGap = 0;
        }

        myField.setNextHorizonGap(horizonGap);
        myField.setNextDensity(density);

        float phase;
        // The transition's own phase is used only when the states differ; equal states always use
        // 0.
        if (!StringUtils.isEqual(currentState, nextState)) {
            phase = weatherTransition.getPhase();
        } else {
            phase = 0;
        }

        myField.setTransitionPhase(phase);

        myField.apply();

        // Alpha ranges from 0.2 to 1: white alpha 0 gives 0.2, 0.5 gives 0.6, and 1 gives 1.0.
        myField.setAlpha(getSkyModel().getWhiteAlpha() * 0.8f + 0.2f);
    }

    private void updateLight() {
        int lightColor = getLandscapeContext().light.getCloudsLightColor();

        // Mist is sampled at the box's vertical middle; null or fully transparent mist leaves argb
        // at 0.
        float y = getHeight() / 2f;

        ArgbColor mistColor = getSkyModel().getMistCover().getAlphaColorForY(y, myTempAlphaColor);
        int argb = 0;
        if ((mistColor != null) && !(mistColor.alpha == 0f)) {
            argb = ColorUtils.applyAlpha(mistColor.color, mistColor.alpha);
        }

        ColorTransformUtils.computeTransform(myField.getColorTransformVector(), lightColor, argb, 1f);
        myField.invalidateColorTransform();
    }

    private void updatePlay() {
        boolean isPlay = isContentPlay();

        myField.setPlay(isPlay);

        // doDispose sets the controller to null, so this check covers calls made after dispose.
        if (myAmelieController != null) {
            myAmelieController.setPlay(isPlay);
        }
    }

    @Override
    protected void doContentPlay(boolean isPlay) {
        updatePlay();
    }

    @Override
    protected void doDispose() {
        myAmelieController.dispose();
        myAmelieController = null;

        sky.getModel().landscapeContext.ticker30.onTick.remove(tick);

        super.doDispose();
    }

    @Override
    protected void doSkyChange(DataEvent event) {
        SkyModelDelta delta = (SkyModelDelta) event.data;
        // Any context change or full change re-reads the weather into the field. Validation is
        // scheduled only for full changes, weather changes, or light changes while the field is
        // visible.
        if ((delta.contextDelta != null) || delta.all) {
            reflectSkyModel();
        }

        if (delta.all) {
            invalidate();
        } else if (delta.contextDelta != null) {
            LandscapeContextDelta contextDelta = delta.contextDelta;
            if (contextDelta.all || contextDelta.weather) {
                invalidate();
            } else if (contextDelta.light && myField.isVisible()) {
                invalidate();
            }
        }
    }

    @Override
    protected void doValidate() {
        MomentModelState state = getLandscapeContext().momentModel.weather;
        myField.setX(getX());
        myField.setY(0);
        myField.setSize(getWidth(), getHeight());
        float windSpeed = getLandscapeContext().getWindSpeed2d();
        // For example, wind 3 with debugAcceleration 1 and timeScale 1 gives speed 6; a larger
        // timeScale slows the clouds.
        float speed = windSpeed * 2f * debugAcceleration / CloudTiming.timeScale;

        myField.setSpeed(speed);

        updateLight();

        updatePlay();
    }

    public AmelieController getAmelieController() {
        return myAmelieController;
    }

    public ClassicCloudField getField() {
        return myField;
    }

    @Override
    public void setContentVisible(boolean value) {
        // Repeat calls with the same value do nothing; becoming visible re-reads the weather so
        // the field matches the current model.
        if (isContentVisible() == value) return;
        super.setContentVisible(value);
        if (value) {
            reflectSkyModel();
        }
    }
}
