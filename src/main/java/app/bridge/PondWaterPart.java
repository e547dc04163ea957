/*
 * Animated pond water built on AnimatedWaterPart. The constructor sets a wind-speed density curve
 * and a pond colour interpolator. doAttach links a sibling "reflection_mc" into the water's
 * reflection clip if one exists. doInitWater scales the fixed water rectangle and wave geometry by
 * the vector scale and builds a wave sheet from the shared wave texture, plus a moon wave sheet
 * when moon waves are shown. The two update methods set density and amplitude from the wind.
 */
package app.bridge;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;
import app.texture.Texture;

import app.weather.App;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.math.MathUtils;

import yo.lib.gl.effects.water.animated.WaveSheet;
import yo.lib.gl.effects.water.animated.WindToWaterColorInterpolatorForPond;
import yo.lib.gl.stage.landscape.parts.AnimatedWaterPart;

public class PondWaterPart extends AnimatedWaterPart {
    /**
     * The rectangle is in vector units: x 330, y 0, width 690, height 75. doInitWater scales every
     * component, so at scale 0.5 it becomes 165, 0, 345, 37.5.
     */
    private static final FloatRect waterBounds = new FloatRect(330, 0, 690, 75);
    private FloatInterpolator densityCurve;

    public PondWaterPart() {
        super("water_mc/waterPart_mc", null);
        // Keyed on absolute wind speed: 0 gives 0.002, it peaks at 0.008 at speed 8, and it falls
        // to 0.001 at speed 15.
        densityCurve = new FloatInterpolator(new KeyPoint[]{
                new KeyPoint(0, 0.002f),
                new KeyPoint(8, 0.008f),
                new KeyPoint(15, 0.001f)
        });

        setWindToWaterColorInterpolator(new WindToWaterColorInterpolatorForPond());
    }

    @Override
    protected void doAttach() {
        super.doAttach();
        // The reflection is looked up among the siblings of this part's display object. Without
        // it, no reflection clip or reflection distance is set.
        DisplayObject reflection = dob.parent.getChildByNameOrNull("reflection_mc");
        if (reflection != null) {
            myWater.addClipToReflection(reflection);
            setReflectionDistance(400);
        }
    }

    @Override
    protected void doDetach() {
        super.doDetach();
    }

    @Override
    protected void doInitWater() {
        float scale = getVectorScale();
        FloatRect bounds = new FloatRect(waterBounds.getX() * scale, waterBounds.getY() * scale, waterBounds.getWidth() * scale, waterBounds.getHeight() * scale);
        myWater.setBounds2(bounds);
        setDistanceRange(400, 1500);
        Texture tex = (Texture) App.getCurrent().getTexturesRepo().waveTextureTask.texture;
        // The wave texture comes from the app's shared textures repository, so it must have
        // finished loading before doInitWater runs.
        WaveSheet waveSheet = new WaveSheet(tex);
        myWater.setWaveSheet(waveSheet);
        // All screen-space wave values (identity scale, eye y, x, front width) are multiplied by
        // the vector scale. Focal length and the front and back z values are not scaled.
        waveSheet.setWaveIdentityScale(5 * scale);
        waveSheet.periodMs = 1800;
        waveSheet.waveShiftXDiameter = 120;
        waveSheet.setFocalLength(120);
        waveSheet.setEyeY(210 * scale);
        waveSheet.setX(500 * scale);
        waveSheet.setFrontScreenWidth(700 * scale);
        waveSheet.setFrontZ(100);
        waveSheet.setBackZ(420);

        if (myShowMoonWaves) {
            // The moon sheet is derived from the main sheet, then narrowed to a front width of 40
            // vector units and a shift diameter of 20, keeping back z at 420.
            WaveSheet moonWaveSheet = createMoonWaveSheetFromSource(waveSheet);
            moonWaveSheet.setFrontScreenWidth(40 * scale);
            moonWaveSheet.setBackZ(420);
            moonWaveSheet.waveShiftXDiameter = 20;
            myWater.setMoonWaveSheet(moonWaveSheet);
        }
    }

    @Override
    protected void doUpdateWaveSheet() {
        float windSpeed = context.getWindSpeed2d();
        float density = (Float) densityCurve.get(Math.abs(windSpeed));
        if (isNoWaveTemperature()) density = 0;
        else {
            density = 0.0005f;
        }

        WaveSheet waveSheet = myWater.getWaveSheet();
        waveSheet.setDensity(density);
        // The main sheet's amplitude is a constant 0.5 whatever the wind.
        waveSheet.setAmplitude(0.5f);
    }

    @Override
    protected void doUpdateMoonWaveSheet(WaveSheet waveSheet) {
        float windSpeed = context.getWindSpeed2d();
        float windSpeedFullRange = windSpeed * windSpeed;
        // Amplitude maps the squared wind speed across 0 to 400 (20 squared) onto 0.4 to 0.7. For
        // example, speed 10 gives 100, so 0.4 + 0.3 * 100 / 400 = 0.475. Density stays at 0.003.
        float amplitude = MathUtils.map(windSpeedFullRange, 0, (float) Math.pow(20, 2), 0.4f, 0.7f);
        MathUtils.map(windSpeedFullRange, 0, (float) Math.pow(20, 2), 0.01f, 0.02f);
        isNoWaveTemperature();

        waveSheet.setDensity(0.003f);
        waveSheet.setAmplitude(amplitude);
    }
}
