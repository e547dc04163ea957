/*
 * Sets up and drives the animated water of the bay. doInitWater places the water in SEA_BOUNDS
 * scaled by the vector scale, builds the wave sheet from the shared wave texture with its
 * perspective (focal length, eye height, front and back depth), and adds a narrower moon wave
 * sheet derived from it when moon waves are shown. The two update hooks set wave density and
 * height from the absolute wind speed.
 */
package seaside.landscape;

import app.texture.Texture;
import app.weather.App;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.math.MathUtils;
import yo.lib.gl.effects.water.animated.WaveSheet;
import yo.lib.gl.stage.landscape.parts.AnimatedWaterPart;

/**
 * The bay (sea_mc): animated sea water in SEA_BOUNDS (vector units), coloured by the wind (the
 * sea interpolator of AnimatedWaterPart), with more and higher waves the stronger the wind, and
 * the sun or moon glinting on it.
 */
public class SeaPart extends AnimatedWaterPart {
    /**
     * x, y, width and height in vector units; doInitWater multiplies each by the vector scale.
     */
    private static final FloatRect SEA_BOUNDS = new FloatRect(0, 820, 1280, 120);

    public SeaPart() {
        super("sea_mc", null);
    }

    @Override
    protected void doInitWater() {
        float vs = getVectorScale();
        myWater.setBounds2(new FloatRect(SEA_BOUNDS.getX() * vs, SEA_BOUNDS.getY() * vs, SEA_BOUNDS.getWidth() * vs, SEA_BOUNDS.getHeight() * vs));
        setDistanceRange(300, 3000);
        WaveSheet waves = new WaveSheet((Texture) App.getCurrent().getTexturesRepo().waveTextureTask.texture);
        myWater.setWaveSheet(waves);
        waves.setWaveIdentityScale(3 * vs);
        waves.periodMs = 1500;
        waves.waveShiftXDiameter = 120;
        waves.setFocalLength(120);
        waves.setEyeY(100 * vs);
        waves.setFrontScreenWidth(SEA_BOUNDS.getWidth() * vs);
        waves.setFrontZ(100);
        waves.setBackZ(2000);
        if (myShowMoonWaves) {
            WaveSheet moonWaves = createMoonWaveSheetFromSource(waves);
            // The moon's glint path is only 40 vector units wide at the front and shifts less
            // sideways than the main waves.
            moonWaves.setFrontScreenWidth(40 * vs);
            moonWaves.waveShiftXDiameter = 20;
            myWater.setMoonWaveSheet(moonWaves);
        }
    }

    @Override
    protected void doUpdateWaveSheet() {
        float wind = Math.abs(context.getWindSpeed2d());
        WaveSheet waves = myWater.getWaveSheet();
        // Wind on the 0 to 15 scale is mapped onto each range; wind 7.5 gives density 0.0035 and
        // amplitude 0.65.
        waves.setDensity(MathUtils.map(wind, 0, 15, 0.001f, 0.006f));
        waves.setAmplitude(MathUtils.map(wind, 0, 15, 0.3f, 1));
    }

    @Override
    protected void doUpdateMoonWaveSheet(WaveSheet moonWaves) {
        float wind = Math.abs(context.getWindSpeed2d());
        // Moon glints keep a fixed density; only their height follows the wind.
        moonWaves.setDensity(0.003f);
        moonWaves.setAmplitude(MathUtils.map(wind, 0, 15, 0.4f, 0.7f));
    }
}
