/*
 * Draws a glow image over the sun, recomputed on validation after sky model changes, with the
 * listener registered only while content is visible. Validation hides the glow unless the sun is
 * observed, the view wants sky, landscape occlusion leaves part of the sun visible, and overcast
 * is not exactly 1. Otherwise the glow is placed on the sun and scaled by elevation and sky scale.
 * Its alpha combines elevation, occlusion, distant mist, overcast and sky whiteness, and the sun
 * colour, darkened by overcast, is blended toward the mist to tint it.
 */
package yo.lib.gl.stage.sky.space

import core.lib.color.Hsl
import rs.lib.mp.color.ColorUtils
import kotlin.math.min
import app.weather.App
import rs.lib.mp.color.ColorTransformUtils
import rs.lib.mp.display.FloatPoint
import rs.lib.mp.display.ImageObject
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.math.MathUtils
import yo.lib.gl.stage.StagePartBox
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.sky.model.SunGlowAlphaInterpolator
import yo.lib.gl.stage.sky.model.SunGlowScaleInterpolator

class SunGlowBox(private val landscapeView: LandscapeView) : StagePartBox(landscapeView.getContext()) {
    private val glow: ImageObject
    private val tempHsl = Hsl()
    private val tempPoint = FloatPoint()
    private val onSkyChange = EventListener<DataEvent> {
        invalidate()
    }

    init {
        // The glow is centred on its pivot and stays hidden until a validation shows it.
        val from = App.getCurrent().getTexturesRepo().skyAtlasTask.requireAtlas().findTexture("glow")
        glow = ImageObject(from)
        glow.pivotX = glow.width / 2
        glow.pivotY = glow.height / 2
        glow.visible = false
        addChild(glow)
    }

    override fun doContentVisible(value: Boolean) {
        val skyModel = landscapeView.skyModel
        // Removing first keeps repeated visible calls from registering the listener twice.
        skyModel.onChange.remove(onSkyChange)
        if (value) {
            skyModel.onChange.add(onSkyChange)
        }
    }

    override fun doValidate() {
        val stage = checkNotNull(this.stage)
        val skyModel = landscapeView.skyModel
        var sunObserved = skyModel.isSunObserved
        sunObserved = sunObserved && landscapeView.wantSky()
        if (!sunObserved) {
            glow.visible = false
            return
        }

        // The sun point is made global for the occlusion query, with the radius converted to a
        // global distance, then turned back to local for placement.
        skyModel.getSunPointInsideStage(tempPoint)
        stage.localToGlobal(tempPoint, tempPoint)
        val diameter = skyModel.sunDiameter * skyModel.scale
        val seenLevel = landscapeView.findShinerOcclusion(tempPoint.x, tempPoint.y, distanceLocalToGlobal(diameter / 2))
        sunObserved = seenLevel > 0
        stage.globalToLocal(tempPoint, tempPoint)
        val sunX = tempPoint.x
        val sunY = tempPoint.y
        // Overcast of exactly 1 hides the glow; lower values dim both alpha and lightness below.
        val wet = landscapeContext.getWeather().sky.getOvercast()
        sunObserved = sunObserved and (wet != 1.0f)
        glow.visible = sunObserved
        if (!sunObserved) return

        val screenElevation = skyModel.sunScreenElevation

        val seenBigLevel = seenLevelToShineLevel(seenLevel)

        val mistCover = landscapeContext.air.distanceMistCover(4500f)

        // The mist colour's alpha byte drives occlusion: 180 to 255 maps to 1 to 0, so 217.5 gives
        // 0.5; zero alpha means no occlusion.
        val airAlpha = (mistCover shr 24 and 0xff).toFloat()
        val airOcclusion = if (airAlpha > 0) MathUtils.map(airAlpha, 180f, 255f, 1f, 0f) else 1f
        // With interpolated alpha 1, full visibility, no mist, wet 0.25 and whiteAlpha 0: 0.8,
        // then times 0.5 is 0.4, then times 0.1 is 0.04; wet of 0.5 or more zeroes alpha.
        var alpha = SunGlowAlphaInterpolator.INSTANCE.get(screenElevation) as Float
        alpha = alpha * 0.8f * seenBigLevel * airOcclusion
        alpha *= 1 - min(1f, wet * 2)
        alpha *= 0.1f + skyModel.whiteAlpha * 0.9f

        // Both axes get the same factor: elevation-based scale, sky scale and a fixed 15.
        val scale = SunGlowScaleInterpolator.INSTANCE.get(screenElevation) as Float
        glow.scaleX = skyModel.scale * scale * 15
        glow.scaleY = scale * skyModel.scale * 15

        glow.x = sunX
        glow.y = sunY
        ColorUtils.rgbToHsl(skyModel.sunColor, tempHsl)
        // Wet 0.25 halves the sun colour's lightness before it tints the glow.
        tempHsl.lightness = tempHsl.lightness * (1 - wet * 2)
        val rgb = ColorUtils.hslToRgb(tempHsl)
        val v = stage.tempColorTransform
        ColorTransformUtils.computeTransform(v, rgb, mistCover, alpha)
        glow.colorTransform = v
    }

    private fun seenLevelToShineLevel(seenLevel: Float): Float {
        // Above 0.7 visibility shines fully; otherwise it is divided by 0.7, and any nonzero
        // result is raised to at least 0.4, so 0.35 gives 0.5, 0.14 gives 0.4 and 0 stays 0.
        var out = if (seenLevel > 0.7) 1.0f else seenLevel / 0.7f
        if (out != 0.0f && out < 0.4) {
            out = 0.4f
        }
        return out
    }

    /**
     * Placement happens in doValidate, so layout has nothing to do.
     */
    override fun doLayout() {
        // do nothing
    }
}
