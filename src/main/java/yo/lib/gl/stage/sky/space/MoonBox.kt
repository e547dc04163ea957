/*
 * Positions, scales and tints the Moon from the sky model whenever the box validates. Sky changes
 * that are full or carry a context delta invalidate the box, and doValidate runs update. Update
 * hides the moon under cloud cover or when the sky at its height is too bright. Otherwise it
 * places and scales the moon, sets its dark-side colour, phase and rotation, and blends the body
 * toward the mist colour using the luminance-based alpha. The Moon is built lazily from the sky's
 * atlas and added whenever content becomes visible.
 */
package yo.lib.gl.stage.sky.space

import kit.core.color.ArgbColor
import kotlin.math.PI
import kotlin.math.abs
import rs.lib.mp.color.ColorTransformUtils
import rs.lib.mp.color.ColorUtils
import rs.lib.mp.display.FloatPoint
import rs.lib.mp.event.DataEvent
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.SkyPartBox
import yo.lib.gl.stage.sky.model.SkyModel
import yo.lib.gl.stage.sky.model.SkyModelDelta

class MoonBox(sky: ClassicSky) : SkyPartBox(sky) {

    /**
     * Created on first access, which casts sky to ClassicSky to get the atlas.
     */
    val moon by lazy {
        val atlas = (this.sky as ClassicSky).getAtlas()
        Moon(atlas)
    }

    private var diskAlpha = 0f
    private val alphaColor = ArgbColor()
    private val tempPoint = FloatPoint()

    init {
        name = "moonBox"
    }

    /**
     * Returns alpha of moon disk per sky luminance
     */
    private fun computeMoonAlpha(): Float {
        // Alpha is 1 below luminance 0.05, 0 at 0.6 or more, and linear between; luminance 0.325
        // gives 1 - 0.275/0.55 = 0.5.
        val moonScreenElevation = skyModel.moonScreenElevation
        val elevationY = skyModel.moonElevationToY(moonScreenElevation.toDouble())
        val luminance = ColorUtils.luminance(skyModel.getSkyColorForY(elevationY))
        if (luminance < FULL_VISIBLE_SKY_LUMINANCE) return 1f
        if (luminance >= INVISIBLE_SKY_LUMINANCE) return 0f
        val delta = INVISIBLE_SKY_LUMINANCE - FULL_VISIBLE_SKY_LUMINANCE
        return 1 - (luminance - FULL_VISIBLE_SKY_LUMINANCE)/delta
    }

    private fun update() {
        val haveClouds = skyModel.isCoveredWithClouds
        // Under clouds the moon is hidden and everything else, including diskAlpha, keeps its
        // previous value.
        if (haveClouds) {
            moon.visible = !haveClouds
            return
        }

        diskAlpha = computeMoonAlpha()
        val isVisible = diskAlpha > 0

        moon.visible = isVisible
        if (!isVisible) return

        skyModel.getMoonPointInsideSky(tempPoint)

        moon.x = tempPoint.x
        moon.y = tempPoint.y

        // Scale is relative to the default diameter; changes of 0.005 or less leave the current
        // scale untouched.
        val scale = skyModel.moonDiameter/ SkyModel.DEFAULT_MOON_DIAMETER
        if (abs(moon.scaleX - scale) > 0.005) {
            moon.scaleX = scale
            moon.scaleY = scale
        }

        moon.setDarkSideColor(skyModel.createMoonDarkColor())
        moon.setPhase(landscapeContext.astro.current().phase.toFloat())

        // Throws if the location has no info, since the time zone decides the flip.
        val timeZone = checkNotNull(skyModel.momentModel.location.info).timeZone

        // A negative time-zone offset turns the whole moon by PI radians, a half turn.
        val swapLightSide = timeZone < 0

        var phase = landscapeContext.astro.current()
        var phaseAngle = -phase.angle

        // The negated phase angle is shifted by -90 degrees and converted to radians below; angle
        // 0 becomes -90 degrees, that is -PI/2.
        var rotation = (phaseAngle - 90).toFloat()

        // update flip
        moon.rotation = if (swapLightSide) Math.PI.toFloat() else 0f
        moon.setShadowRotation((PI * rotation / 180).toFloat())
        // Mist is sampled at the moon's y; it stays 0 when there is no mist colour or its alpha is
        // 0.
        val mistColor = skyModel.mistCover.getAlphaColorForY(moon.y, alphaColor)
        var mist = 0;
        if (mistColor != null) {
            val mistAlpha = mistColor.alpha
            if (mistAlpha > 0) {
                mist = ColorUtils.applyAlpha(mistColor.color, mistAlpha)
            }
        }
        // The stage must exist here; its shared temp transform is filled and then assigned to the
        // body.
        val stage = checkNotNull(this.stage)
        val v = stage.tempColorTransform
        ColorTransformUtils.computeTransform(v, 0xffffff, mist, diskAlpha)
        moon.body.colorTransform = v
    }

    /**
     * Only becoming visible acts; hiding does nothing here.
     */
    override fun doContentVisible(value: Boolean) {
        if (!value) return
        addChild(moon)
        invalidate()
    }

    override fun doSkyChange(e: DataEvent) {
        val delta = e.data as SkyModelDelta
        // Deltas that are neither full nor carry a context change are ignored.
        if (!delta.all && delta.contextDelta == null) return
        invalidate()
    }

    override fun doValidate() {
        update()
    }

    companion object {
        private const val FULL_VISIBLE_SKY_LUMINANCE: Float = 0.050f
        private const val INVISIBLE_SKY_LUMINANCE: Float = 0.60f
    }
}
