/*
 * Computes the scene's ambient light color from sun and moon altitude and the weather, and derives
 * the cloud and overcast-sheet colors from the same inputs. update() runs when the moment model
 * changes or when the minimal ambient light changes. It takes the sunlight color and raises it to
 * a lightness floor, switches to moonlight when that is brighter under a clear or fair sky, and
 * then mixes toward an overcast color by cloud cover. It requests a light delta on the context
 * only when the resulting color differs from the previous one. The overcast sheet color is cached
 * until invalidateOvercastSheetLight() or onThunderChange() clears it.
 */
package yo.lib.gl.stage.landscape.context

import core.lib.color.Hsl as HslColor
import rs.lib.mp.color.ColorUtils
import yo.lib.gl.stage.landscape.context.light.CloudLightForCleanSkyInterpolator
import yo.lib.gl.stage.landscape.context.light.MoonLightInterpolator
import yo.lib.gl.stage.landscape.context.light.OvercastSheetBrightnessInterpolator
import yo.lib.gl.stage.landscape.context.light.SunlightColorInterpolator

class LightModel(private val model: LandscapeContext) {
    private val weather = model.momentModel.weather
    /**
     * Cache flag for _overcastSheetLightColor; set by getOvercastSheetLightColor() and cleared
     * only by invalidateOvercastSheetLight().
     */
    private var isValidOvercastSheetLight: Boolean = false
    private var _overcastSheetLightColor: Int = 0xffffff
    /**
     * HSL lightness floor for the interpolated sunlight in update(); at 0 the sunlight is never
     * raised.
     */
    private var minimalAmbientLight: Float = 0f
    private var sunLightColor: Int = 0xffffff
    private var moonLightColor: Int = 0xffffff
    /**
     * Scratch HSL reused on every update() so no new object is allocated each time.
     */
    private val tempHsl = HslColor()
    var ambientLightColor: Int = 0xffffff
        private set

    /**
     * Only with active precipitation, compresses brightness in 0.8..1 into 0.8..maxBright and
     * passes values outside that band through. Example: with rain, 0.9 becomes 0.8 + 0.1 * 0 / 0.2
     * = 0.8, while with snow 0.9 stays 0.9 because maxBright is 1.
     */
    private fun adjustBrightnessWithPrecipitation(value: Float): Float {
        val precipitation = weather.sky.precipitation
        if (!precipitation.hasPrecipitation()) return value
        val type = precipitation.type
        val maxBright = if (type == "snow" || type == "hail") 1f else 0.8f
        if (value < 0.8f) return value
        if (value > 1f) return value
        // 0.8..1 map to 0.8..maxBright
        return 0.8f + (value - 0.8f) * (maxBright - 0.8f) / (1f - 0.8f)
    }

    /**
     * The overcast color's brightness follows the sunlight's luminance, so overcast light darkens
     * as the sun sets; thunder swaps the base for a gray.
     */
    private fun computeOvercastLightColor(): Int {
        var color = NORMAL_OVERCAST_LIGHT_COLOR
        val sunLuminance = ColorUtils.luminance(sunLightColor)
        if (weather.sky.thunder.isActive()) {
            color = THUNDERSTORM_LIGHT_COLOR
        }
        return ColorUtils.adjustBrightness(color, adjustBrightnessWithPrecipitation(sunLuminance))
    }

    private fun update() {
        val position = model.astro.position
        val altitude = position.sun.altitude
        var sunLightColor_ = SunlightColorInterpolator.INSTANCE.get(altitude.toFloat()) as Int
        ColorUtils.rgbToHsl(sunLightColor_, tempHsl)
        val lightness = tempHsl.lightness
        // Only lightness is raised, so hue and saturation stay the same; for example, lightness
        // 0.1 with a floor of 0.3 becomes 0.3.
        if (lightness < minimalAmbientLight) {
            tempHsl.lightness = minimalAmbientLight
            sunLightColor_ = ColorUtils.hslToRgb(tempHsl)
        }
        sunLightColor = sunLightColor_
        val moonAltitude = position.moon.altitude
        moonLightColor = MoonLightInterpolator.INSTANCE.get(moonAltitude.toFloat()) as Int
        var color = sunLightColor
        val sky = weather.sky.cover.value
        // Moonlight replaces sunlight only if the moon is above 0 altitude, the cover is clear or
        // fair, and the moon's luminance exceeds the sun's.
        if (moonAltitude > 0 && (sky == "clear" || sky == "fair")) {
            val sunLum = ColorUtils.luminance(sunLightColor)
            val moonLum = ColorUtils.luminance(moonLightColor)
            if (moonLum > sunLum) {
                color = moonLightColor
            }
        }
        // The overcast amount is the mix weight toward the overcast color; at exactly 0 the mix is
        // skipped.
        val cloudCover = weather.sky.getOvercast()
        if (cloudCover != 0f) {
            val overcastLightColor = computeOvercastLightColor()
            color = ColorUtils.mix(color, overcastLightColor, cloudCover)
        }
        // Returning on an unchanged color avoids a light delta, which would make listening parts
        // redo their lighting.
        if (ambientLightColor == color) return
        ambientLightColor = color
        model.requestDelta().light = true
    }

    fun dispose() {
    }

    fun findAmbientLightLuminance(): Float {
        return ColorUtils.luminance(ambientLightColor)
    }

    fun getCloudsLightColor(): Int {
        val cloudOvercastColor = 0xbcd5eb
        val cloudThunderstormColor = 0xa3b9cc

        // Under overcast, clouds are tinted by the sheet light color; otherwise their color
        // depends only on sun altitude.
        if (weather.sky.isOvercast()) {
            val color = if (weather.sky.thunder.isActive()) cloudThunderstormColor else cloudOvercastColor
            return ColorUtils.multiply(color, getOvercastSheetLightColor())
        }
        val sunPosition = model.astro.position
        val sunAltitude = sunPosition.sun.altitude
        return CloudLightForCleanSkyInterpolator.INSTANCE.get(sunAltitude.toFloat()) as Int
    }

    /**
     * Lazily computed and then returned unchanged until invalidated, even if sun altitude or
     * weather change in the meantime.
     */
    fun getOvercastSheetLightColor(): Int {
        if (isValidOvercastSheetLight) return _overcastSheetLightColor
        isValidOvercastSheetLight = true
        val sunPosition = model.astro.position
        val altitude = sunPosition.sun.altitude
        var overcastBrightness = OvercastSheetBrightnessInterpolator.INSTANCE.get(altitude.toFloat()) as Float
        overcastBrightness = adjustBrightnessWithPrecipitation(overcastBrightness)
        var color = NORMAL_OVERCAST_SHEET_LIGHT_COLOR
        if (weather.sky.thunder.isActive()) {
            // Limit brightness in thunderstorm
            if (altitude > 3) {
                // The cap of 0.6 applies only with sun altitude above 3; a lower sun keeps its
                // already smaller interpolated value.
                overcastBrightness = Math.min(0.6f, overcastBrightness)
            }
            color = ColorUtils.adjustBrightness(color, overcastBrightness)
            if (model.thunder.isFlash()) {
                // A flash blends toward white with the cover alpha plus 0.5, capped at 1: 0.3
                // gives 0.8, and 0.7 gives 1.
                val alpha = Math.min(1f, model.thunder.findFlashCoverAlpha() + 0.5f)
                color = ColorUtils.blend(color, alpha, 0xffffff)
            }
        } else {
            color = ColorUtils.adjustBrightness(color, overcastBrightness)
        }
        _overcastSheetLightColor = color
        return color
    }

    fun invalidateOvercastSheetLight() {
        isValidOvercastSheetLight = false
    }

    fun isDarkForHuman(): Boolean {
        // The ambient light counts as dark when its luminance is below 0.5.
        return ColorUtils.luminance(ambientLightColor) < 0.5f
    }

    fun onMomentModelChange() {
        update()
    }

    /**
     * Thunder affects only the sheet color here, so the cache is cleared and a light delta
     * requested without recomputing the ambient color.
     */
    fun onThunderChange() {
        invalidateOvercastSheetLight()
        model.requestDelta().light = true
    }

    fun setMinimalAmbientLight(minimalAmbientLight: Float) {
        // An equal value returns early, so update() runs only on a real change.
        if (this.minimalAmbientLight == minimalAmbientLight) return
        this.minimalAmbientLight = minimalAmbientLight
        update()
    }

    companion object {
        const val MATERIAL_LIGHT = "light"

        const val MATERIAL_GROUND = "ground"

        const val MATERIAL_SNOW = "snow"

        const val MATERIAL_AIR_SNOW = "air_snow"

        var DEFAULT_SNOW_REFLECTION_RATIO = 1.5f

        var DEFAULT_AIR_SNOW_REFLECTION_RATIO = 3.5f

        var AIR_SNOW_REFLECTION_RATIO = 2.5f

        var DESKTOP_DEFAULT_AIR_SNOW_REFLECTION_RATIO = 4.5f

        /**
         * Base color for the overcast mix in computeOvercastLightColor(); THUNDERSTORM_LIGHT_COLOR
         * replaces it while thunder is active.
         */
        var NORMAL_OVERCAST_LIGHT_COLOR = 0xe8e8ff

        var NORMAL_OVERCAST_SHEET_LIGHT_COLOR = 0xffffff

        var THUNDERSTORM_LIGHT_COLOR = 0x888888
    }
}
