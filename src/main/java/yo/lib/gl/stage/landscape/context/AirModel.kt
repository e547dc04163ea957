/*
 * Keeps the air color, the mist color and a mist coefficient (mistK), all derived from the moment
 * model's sun altitude, overcast and visibility, and turns distances into exponential fog alphas
 * and ARGB covers. Each update method recomputes its value and returns early when it is unchanged.
 * Otherwise it stores the value and flags light and air on the context's pending delta. The
 * distance methods only read these cached values, so they reflect the latest update. The air color
 * is built from findDistanceMistCover, so mistK and mistColor must be updated before
 * updateAirColor runs.
 */
package yo.lib.gl.stage.landscape.context

import kit.core.color.ArgbColor
import rs.lib.mp.color.ColorUtils
import yo.lib.gl.stage.sky.model.SkyModel
import yo.lib.gl.stage.sky.model.SunLevelToAirColorInterpolator
import yo.lib.gl.stage.sky.model.SunLevelToMistColor
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max

private const val ALPHA_BARELY_VISIBLE = 0.5f

// exp(-A) == ALPHA_BARELY_VISIBLE. With 0.5 as the barely visible alpha, A is ln 2, about 0.693.
private val A = (-Math.log(ALPHA_BARELY_VISIBLE.toDouble())).toFloat()

/**
 * Reads weather, astro and overcast light through the owning context and reports changes only
 * through requestDelta.
 */
class AirModel(private val model: LandscapeContext) {
    // RGB air color, white until the first update that yields a different color.
    @JvmField
    var color = 0xffffff
    @JvmField
    var mistColor = 0xffffff
    // Fog density per meter. At 0 there is no mist, so the mist alpha is 0 at every distance.
    private var mistK = 0f

    private fun computeAirColor(): Int {
        // This value only feeds overcastColor. The air color is rebuilt below from the sun
        // elevation.
        var color = model.light.getOvercastSheetLightColor()
        val overcastColor = ColorUtils.multiply(SkyModel.BOTTOM_OVERCAST_COLOR, color)
        val sunLevel = model.momentModel.getAstro().position.sun.altitude.toFloat()
        val colorRgb = SunLevelToAirColorInterpolator.INSTANCE.get(sunLevel) as Int
        // Covers the sun-level air color with the mist seen at 7000 m, which needs mistK and
        // mistColor already current.
        color = ColorUtils.applyCover(colorRgb, this.findDistanceMistCover(7000f))
        color = ColorUtils.mix(color, overcastColor, this.model.momentModel.getWeather().sky.getOvercast())
        return color
    }

    private fun computeMistColor(): Int {
        var color = model.light.getOvercastSheetLightColor()
        val overcastColor = ColorUtils.multiply(SkyModel.BOTTOM_OVERCAST_COLOR, color)
        val sunLevel = model.momentModel.getAstro().position.sun.altitude.toFloat()
        color = SunLevelToMistColor.INSTANCE.get(sunLevel) as Int
        color = ColorUtils.mix(color, overcastColor, this.model.momentModel.getWeather().sky.getOvercast())
        return color
    }

    fun dispose() {
    }

    private fun updateAirColor() {
        val c = this.computeAirColor()
        if (this.color == c) return
        this.color = c
        val d = this.model.requestDelta()
        d.light = true
        d.air = true
    }

    private fun updateMistK() {
        val value = this.getVisibilityM()
        // A change in visibility alone changes mistK, which scales the alpha of every distance
        // cover.
        val k = computeMistK(value)
        if (this.mistK == k) return
        this.mistK = k
        val d = this.model.requestDelta()
        d.light = true
        d.air = true
    }

    fun updateMistColor() {
        val c = this.computeMistColor()
        if (this.mistColor == c) return
        this.mistColor = c
        this.model.requestDelta().light = true
        this.model.requestDelta().air = true
    }

    fun getMistK(): Float {
        return this.mistK
    }

    // Uses the larger of mistK and CLEAN_AIR_K, so clear air still fades with distance: with no
    // mist, 7000 m gives 1 - exp(-ln 2) = 0.5.
    fun distanceAirAlpha(d_3d: Float): Float {
        return (1 - exp((-d_3d * if (this.mistK > CLEAN_AIR_K) this.mistK else CLEAN_AIR_K).toDouble())).toFloat()
    }

    fun distanceAlphaColor(d_3d: Float): ArgbColor {
        return ArgbColor(this.color, this.distanceAirAlpha(d_3d))
    }

    @JvmOverloads
    fun distanceMistAlphaColor(d_3d: Float, recyclable: ArgbColor? = null): ArgbColor {
        // A given recyclable is overwritten and returned, so every holder of that object sees the
        // new values.
        val c = recyclable ?: ArgbColor()
        c.color = this.mistColor
        c.alpha = (1 - exp((-this.mistK * d_3d).toDouble())).toFloat()
        return c
    }

    fun distanceMistCover(d_3d: Float): Int {
        // Packs 255 times the mist alpha into the top byte and adds mistColor below it, without
        // the 0..255 clamp that findDistanceMistCover applies.
        return ((255 * (1 - exp((-this.mistK * d_3d).toDouble()))).toInt() shl 24) + this.mistColor
    }

    fun findDistanceAirCover(d_3d: Float): Int {
        // The sum only stays a valid ARGB value while color has no bits above the low 24. At 7000
        // m with no mist, 255 * 0.5 truncates to 127, giving 0x7F in the alpha byte.
        var maxK = max(CLEAN_AIR_K, this.mistK)
        return ((255 * (1 - exp((-maxK * d_3d).toDouble()))).toInt().coerceIn(0..255) shl 24) + this.color
    }

    fun getVisibilityM(): Float {
        return model.momentModel.getWeather().visibility.getValue()
    }

    fun onMomentModelChange() {
        // mistK goes first because the air color computed next is derived from it.
        this.updateMistK()
        this.updateAirColor()
    }

    fun onThunderChange() {
        this.model.requestDelta().air = true
        this.updateMistColor()
        this.updateAirColor()
    }

    fun findDistanceMistCover(d_3d: Float): Int {
        return ((255 * (1 - exp((-this.mistK * d_3d).toDouble()))).toInt().coerceIn(0..255) shl 24) + this.mistColor
    }

    companion object {
        @JvmField
        var CLEAN_AIR_K = (-ln(0.5)).toFloat() / 7000

        /**
         * Chosen so that alpha reaches ALPHA_BARELY_VISIBLE at the visibility distance. For 1000
         * m, k = 0.693 / 1000 and alpha at 1000 m is 0.5. NaN means no mist (0), and 0 m is
         * treated as 1 m.
         */
        fun computeMistK(visibilityM: Float): Float {
            if (visibilityM.isNaN()) return 0f
            return A / (if (visibilityM == 0f) 1f else visibilityM)
        }
    }
}
