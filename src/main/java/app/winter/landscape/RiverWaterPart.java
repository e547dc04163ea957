/*
 * Sets up the animated river surface on top of AnimatedWaterPart. doInitWater scales a fixed water
 * rectangle and the wave sheet geometry by the view's vector scale and, when moon waves are shown,
 * derives a narrower moon wave sheet from the main one. The update hooks then set density and
 * amplitude. The main sheet gets a fixed amplitude and a small density that drops to zero at
 * no-wave temperatures, while the moon sheet's amplitude grows with the square of the wind speed.
 */
package app.winter.landscape;

import app.weather.App;

import kit.core.FloatInterpolator;
import kit.core.KeyPoint;
import app.texture.Texture;

import rs.lib.mp.display.FloatRect;
import rs.lib.mp.math.MathUtils;

import yo.lib.gl.effects.water.animated.WaveSheet;
import yo.lib.gl.effects.water.animated.WindToWaterColorInterpolatorForRiver;
import yo.lib.gl.stage.landscape.parts.AnimatedWaterPart;

public class RiverWaterPart extends AnimatedWaterPart {
    /**
     * Unscaled x, y, width and height; doInitWater multiplies every component by the vector scale,
     * so scale 2 gives 0, -4, 830, 130.
     */
    private static final FloatRect waterBounds = new FloatRect(0.0F, -2.0F, 415.0F, 65.0F);
    /**
     * Key points of absolute wind speed against amplitude: 0.002 at rest, rising to 0.008 at 8 and
     * falling to 0.001 at 15.
     */
    private FloatInterpolator waveAmplitudeCurve = new FloatInterpolator(new KeyPoint[]{new KeyPoint(0.0F, 0.002F), new KeyPoint(8.0F, 0.008F), new KeyPoint(15.0F, 0.001F)});

    public RiverWaterPart() {
        super("river/waterPart_mc", null);
        this.setWindToWaterColorInterpolator(new WindToWaterColorInterpolatorForRiver());
    }

    protected void doAttach() {
        super.doAttach();
    }

    protected void doDetach() {
        super.doDetach();
    }

    protected void doInitWater() {
        float vectorScale = this.getVectorScale();
        FloatRect db = waterBounds;
        FloatRect b = new FloatRect(db.getX() * vectorScale, db.getY() * vectorScale, db.getWidth() * vectorScale, db.getHeight() * vectorScale);
        this.myWater.setBounds2(b);
        // Water distance range passed to the base class as 1000 to 2000.
        this.setDistanceRange(1000.0F, 2000.0F);
        App app = App.getCurrent();
        Texture texture = (Texture) app.getTexturesRepo().waveTextureTask.texture;
        WaveSheet waterCy = new WaveSheet(texture);
        this.myWater.setWaveSheet(waterCy);
        waterCy.setWaveIdentityScale(1.5F * vectorScale);
        waterCy.periodMs = 800.0F;
        waterCy.waveShiftXDiameter = 120.0F;
        waterCy.setFocalLength(120.0F);
        waterCy.setEyeY(140.0F * vectorScale);
        waterCy.setX(230.0F * vectorScale);
        waterCy.setFrontScreenWidth(150.0F * vectorScale);
        waterCy.setFrontZ(100.0F);
        waterCy.setBackZ(420.0F);
        // The moon sheet starts from the main sheet, then gets a narrower front width of 20 vector
        // units and a shift diameter of 20 with the same back depth of 420.
        if (this.myShowMoonWaves) {
            WaveSheet moonWaves = this.createMoonWaveSheetFromSource(waterCy);
            moonWaves.setFrontScreenWidth(20.0F * vectorScale);
            moonWaves.setBackZ(420.0F);
            moonWaves.waveShiftXDiameter = 20.0F;
            this.myWater.setMoonWaveSheet(moonWaves);
        }

    }

    protected void doUpdateMoonWaveSheet(WaveSheet moonWaves) {
        float speed = this.context.getWindSpeed2d();
        float waveStrength = 0.003F;
        float s2 = speed * speed;
        float max = (float)Math.pow(20.0D, 2.0D);
        float dmin = 0.4F;
        float dmax = 0.7F;
        // Squared speed is mapped from 0..400 onto 0.4..0.7, e.g. speed 10 gives 100, a quarter of
        // the range, so the amplitude is 0.475; speed 20 gives 0.7.
        float collisionAmplitude = MathUtils.map(s2, 0.0F, max, dmin, dmax);
        dmax = 0.01F;
        dmin = 0.02F;
        MathUtils.map(s2, 0.0F, (float)Math.pow(20.0D, 2.0D), dmax, dmin);
        this.isNoWaveTemperature();
        // The moon sheet density stays fixed at 0.003 whatever the wind.
        moonWaves.setDensity(waveStrength);
        moonWaves.setAmplitude(collisionAmplitude);
    }

    protected void doUpdateWaveSheet() {
        float windSpeed = this.context.getWindSpeed2d();
        ((Float) this.waveAmplitudeCurve.get(Math.abs(windSpeed))).floatValue();
        // Density is 0.0025 unless the temperature rules out waves, in which case it is 0 and the
        // sheet goes flat.
        float waveStrength = this.isNoWaveTemperature() ? 0.0F : 0.0025000002F;
        WaveSheet waterCy = this.myWater.getWaveSheet();
        waterCy.setDensity(waveStrength);
        waterCy.setAmplitude(0.5F);
    }
}
