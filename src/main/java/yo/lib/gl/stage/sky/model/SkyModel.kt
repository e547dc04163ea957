/*
 * Computes what the sky shows for a landscape: its size, position and scale, where the sun and
 * moon sit, and the colors of the sky gradient. Each setter and each landscape context event adds
 * flags to a single pending SkyModelDelta through requestDelta(), which also invalidates a
 * ValidateAction. When validation runs, or apply() forces it, the delta is cleared and dispatched
 * through onChange. The gradient is derived from sun altitude and the mist cover's alpha gradient,
 * and it is cached until a moment, weather or air change drops it. Elevations become y values
 * through vertical angle ranges, and dispose() detaches the model from the context.
 */
package yo.lib.gl.stage.sky.model

import java.util.ArrayList

import kit.core.CloudTiming
import kit.core.color.ArgbColor
import kit.core.color.gradient.CoverGradientStop
import kit.core.color.gradient.GradientColorizer

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

import rs.lib.mp.LibConfig
import rs.lib.mp.RunnableTask
import rs.lib.mp.action.ValidateAction
import rs.lib.mp.animator.PropertyAnimator
import rs.lib.mp.color.ColorUtils
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.display.FloatPoint
import rs.lib.mp.time.MomentUtil
import rs.lib.mp.time.CalendarUtils

import yo.lib.gl.stage.landscape.context.LandscapeContext
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta

class SkyModel(@JvmField var landscapeContext: LandscapeContext) {

    var name: String? = null
    @JvmField
    var onChange = Signal<DataEvent>()

    var width = 400f
        private set

    var height = 400f
        private set

    var x = 0f
        private set
    var y = 0f
        private set
    @JvmField
    var useHackScreenGap = true

    var whiteAlpha = 1f
        set(value) {
            // Each of these setters ignores an unchanged value, so assigning the same number
            // schedules nothing. Any other value marks the whole sky changed in the pending delta.
            if (field == value) return
            field = value
            requestDelta().all = true
        }

    /**
     * The animator writes through the whiteAlpha setter, so every animated step requests a
     * full-sky delta.
     */
    var whiteAlphaAnimator = PropertyAnimator.create(this, this::whiteAlpha)

    @JvmField
    var momentModel = landscapeContext.momentModel
    /**
     * While NaN, getSunXForAzimuth spreads azimuth over the full width instead of this narrower
     * span.
     */
    private var sunAzimuthWidth = Float.NaN
    var scale = 1f
        set(value) {
            if (field == value) return
            field = value
            // Scale is reported as a size change because stage coordinates and screenTopY / scale
            // depend on it.
            requestDelta().size = true
        }

    var isCloudsVisible = true
        set(value) {
            if (field == value) return
            field = value
            requestDelta().all = true
        }
    var overcastForeground = OVERCAST_FOREGROUND
        set(value) {
            if (field == value) return
            field = value
            requestDelta().all = true
        }
    var overcastBackground = OVERCAST_BACKGROUND
        set(value) {
            if (field == value) return
            field = value
            requestDelta().all = true
        }
    private val tempAlphaColor = ArgbColor()
    /**
     * Cached result of the gradient getter. Null means it is rebuilt on the next read.
     */
    private var _gradient: ArrayList<CoverGradientStop>? = null
    /**
     * Pending change set. It is null when nothing awaits dispatch.
     */
    private var delta: SkyModelDelta? = null
    private val validate: RunnableTask = object : RunnableTask {
        override fun run() {
            val delta = this@SkyModel.delta ?: return
            val e = DataEvent(Event.changeType(), delta)
            // The delta is cleared before dispatching, so a listener that changes the model starts
            // a fresh delta and a new validation rather than adding to the one being delivered.
            this@SkyModel.delta = null
            onChange.dispatch(e)
        }
    }

    private val onLandscapeContextChange = object : EventListener<DataEvent> {
        override fun onEvent(event: DataEvent?) {
            // The landscape context is expected to send DataEvents carrying a
            // LandscapeContextDelta; any other payload fails these casts.
            val e = event as DataEvent
            val lcDelta = e.data as LandscapeContextDelta
            val delta = requestDelta()
            delta.contextDelta = lcDelta
            val mmDelta = lcDelta.momentModelDelta

            // The gradient depends on sun altitude, so a new moment forces it to be rebuilt.
            if (lcDelta.all || mmDelta != null && mmDelta.moment) {
                _gradient = null
            }
            // Weather and air feed the mist, whose alpha gradient is blended into the sky
            // gradient, so both are invalidated.
            if (lcDelta.weather || lcDelta.air) {
                delta.mist = true
                _gradient = null
            }
            // Only a full, moment, day, position or direction change can move the day's sun
            // altitude sample, so every other change skips recomputing it.
            if (!lcDelta.all
                && (mmDelta == null || !mmDelta.moment)
                && !lcDelta.day
                && !(mmDelta != null && mmDelta.locationDelta?.positionChanged == true)
                && mmDelta?.locationDelta?.directionChanged != true
            ) {
                return
            }
            updateMaxSunElevation()
        }
    }

    private val validateAction = ValidateAction(validate, "SkyModel.validate()")
    /**
     * Degrees of elevation that span the available sky height. updateMaxSunElevation() replaces
     * it, while the moon keeps a fixed 20.
     */
    private var sunVerticalAngleRange = DEFAULT_VERTICAL_ANGLE
    private val moonVerticalAngleRange = DEFAULT_VERTICAL_ANGLE / 2
    var minimalOvercastSheetLight: Float = 0f
        set(value) {
            if (field == value) return
            field = value
            requestDelta().all = true
        }
    private var maxSunElevation: Double = 0.0
    val moonDiameter: Float
        get() {
            val scale = MoonElevationScaleInterpolator.INSTANCE[moonScreenElevation] as Float
            return DEFAULT_MOON_DIAMETER * scale
        }

    val sunColor: Int
        get() = SunColorInterpolator.INSTANCE[sunScreenElevation] as Int

    val sunDiameter: Float
        get() {
            val scale = SunElevationScaleInterpolator.INSTANCE[sunScreenElevation] as Float
            return DEFAULT_SUN_DIAMETER * scale
        }

    val moonScreenElevation: Float
        get() {
            return adaptPlanetElevationForScreen(
                momentModel.astro.position.moon.altitude.toDouble(),
                this.moonVerticalAngleRange
            ).toFloat()
        }
    val sunScreenElevation: Float
        get() = momentModel.astro.position.sun.altitude.toFloat()
    val isCoveredWithClouds: Boolean
        get() = momentModel.weather.sky.getOvercast() == 1f
    val isMoonObserved: Boolean
        get() {
            if (isCoveredWithClouds) return false
            // The -6 threshold applies to the moon too. Below the compression start, the
            // screen-adapted elevation equals the real one.
            return moonScreenElevation >= SUN_INVISIBLE_ELEVATION
        }
    val isSunObserved: Boolean
        get() {
            if (isCoveredWithClouds) return false
            return sunScreenElevation >= SUN_INVISIBLE_ELEVATION
        }

    val mistCover = SkyMistCover(this)

    init {
        // The range is computed before subscribing, so it is valid before the first context event
        // arrives.
        updateMaxSunElevation()
        landscapeContext.onChange.add(onLandscapeContextChange)
    }


    /**
     * @param planetElevation real planet elevation in degrees
     * @param verticalAngleRange sunVerticalAngleRange or moonVerticalAngleRange
     *
     * @return planetElevation adapted for the screen
     */
    private fun adaptPlanetElevationForScreen(planetElevation: Double, verticalAngleRange: Float): Double {
        var planetElevation = planetElevation
        if (planetElevation > 90) {
            CloudTiming.log("elevation > 90, value=$planetElevation")
            planetElevation = 90.0
        }

        // With a range of 40, top is 30 and bottom is 10. An elevation of 60 becomes 30 + 10 * 30
        // / 60 = 35, and 90 becomes 40, so 30..90 is squeezed into 30..40 while lower values pass
        // unchanged.
        val top = verticalAngleRange * 3 / 4
        val bottom = verticalAngleRange * 1 / 4
        if (planetElevation > top) {
            // compress elevations above the top into the remaining quarter of the range
            planetElevation = top.toDouble() + bottom.toDouble() * (planetElevation - top) / (90f - top).toDouble()
        }
        return planetElevation
    }

    private fun getMoonXForAzimuth(azimuth: Double): Float {
        // Throws IllegalStateException when the location has no info.
        val direction = momentModel.location.info?.coordinates?.direction ?: error("Required value was null.")
        // A positive direction maps azimuth straight onto the width; otherwise it is shifted by
        // 180 degrees. With width 400 and azimuth 90, that gives 100 or 300.
        val x = if (direction > 0) {
            this.width * azimuth / 360.0
        } else {
            this.width * ((azimuth + 180.0) % 360.0) / 360.0
        }

        return x.toFloat()
    }

    /**
     * Returns sun x position projected on the sky rectangle.
     */
    private fun getSunXForAzimuth(azimuth: Float): Float {
        if (this.width.isNaN()) {
            CloudTiming.log("getSunXForAzimuth(), getWidth() is undefined")
            return Float.NaN
        }
        val info = momentModel.location.info
        if (info == null) {
            CloudTiming.log("getSunXForAzimuth(), Location.info missing")
            return Float.NaN
        }

        val leftRight: Float

        if (info.coordinates.direction > 0) {
            leftRight = azimuth
        } else {
            leftRight = (azimuth + 180) % 360
        }

        // The azimuth span w is centered in the sky. With width 400, sunAzimuthWidth 200 and
        // leftRight 180, the result is (400 - 200) / 2 + 200 * 0.5 = 200.
        val offset = leftRight / 360f
        var w = this.width
        if (!this.sunAzimuthWidth.isNaN()) {
            w = this.sunAzimuthWidth
        }
        return (this.width - w) / 2 + w * offset
    }

    private fun sunElevationToY(elevation: Double): Float {
        val top = landscapeContext.screenTopY / scale
        // sky space below the screen top, but not less than two sun diameters
        val availableSkySpace = (DEFAULT_SUN_DIAMETER * 2).coerceAtLeast(this.height - top).toDouble()
        val planetElevation = adaptPlanetElevationForScreen(elevation, this.sunVerticalAngleRange)
        val y = this.height - (planetElevation / this.sunVerticalAngleRange.toDouble() * availableSkySpace).toFloat()
        return y
    }

    private fun updateMaxSunElevation() {
        val location = this.landscapeContext.location
        val sunCalculator = location.sunCalculator
        val moment = momentModel.moment
        val calendar = CalendarUtils.create()
        calendar.timeInMillis = moment.timeMs
        // The sun is sampled at 10:12 of the moment's day, with the moment's time zone applied,
        // and that altitude sets the vertical range.
        calendar.setHourMinute(10, 12)
        sunCalculator.setTime(MomentUtil.applyTimeZone(calendar.timeInMillis, moment.timeZone))
        val info = location.info
        // Without location info, the previous range is kept.
        if (info == null) return
        maxSunElevation = sunCalculator.getSunPosition(info.coordinates).altitude
        // A low sample is raised to 10 degrees. setSunVerticalAngleRange() still drops anything
        // outside 1..90.
        val v = if (maxSunElevation < 10) 10f else maxSunElevation.toFloat()
        setSunVerticalAngleRange(v)
    }

    /**
     * Synchronously runs the pending validation.
     */
    fun apply() {
        this.validateAction.validateNow()
    }

    fun createMoonDarkColor(): Int {
        val y = this.moonElevationToY(this.moonScreenElevation.toDouble())
        // The moon's dark color is the sky gradient color at the moon's own y.
        return getSkyColorForY(y)
    }

    fun dispose() {
        this.landscapeContext.onChange.remove(this.onLandscapeContextChange)
        this.mistCover.dispose()
        if (this.whiteAlphaAnimator.isRunning) {
            this.whiteAlphaAnimator.cancel()
        }
    }

    fun findGradientColorForRatio(ratio: Int): Int {
        var previous: CoverGradientStop? = null
        // Stops are scanned in order for the first one at or past ratio. Below the first stop its
        // color is used, and between stops the two colors are mixed linearly: with stops at 0 and
        // 255, ratio 51 mixes at 0.2. A previous stop always lies strictly below ratio, so the
        // span is never zero. Past the last stop the result is -1.
        if (ratio < 0 || ratio > 0xff) {
            throw RuntimeException("ratio is out of range, ratio=$ratio")
        }
        val expanded = this.gradient
        var i = 0
        val n = expanded.size
        while (i < n) {
            val step = expanded[i]
            if (ratio <= step.position) {
                if (previous == null) {
                    return step.color
                } else {
                    val t = (ratio - previous.position) / (step.position - previous.position)
                    return ColorUtils.mix(previous.color, step.color, t)
                }
            }
            previous = step
            i++
        }
        return -1
    }

    fun getMoonPointInsideSky(value: FloatPoint): FloatPoint {
        // A set screenshotMoonPoint overrides the astronomical position.
        if (this.screenshotMoonPoint != null) {
            value.x = this.screenshotMoonPoint!!.x
            value.y = this.screenshotMoonPoint!!.y
            return value
        }
        val azimuth = this.momentModel.astro.position.moon.azimuth
        val elevation = this.moonScreenElevation
        value.x = this.getMoonXForAzimuth(azimuth)
        value.y = this.moonElevationToY(elevation.toDouble())
        return value
    }

    fun getMoonPointInsideStage(value: FloatPoint): FloatPoint {
        this.getMoonPointInsideSky(value)
        // Stage coordinates are sky coordinates multiplied by scale.
        value.x *= this.scale
        value.y *= this.scale
        return value
    }

    fun getSkyColorForY(y: Float): Int {
        // With zero height there is no ratio to compute, so plain white is returned.
        if (height == 0f) return 0xffffff

        var yRatio = y / height

        if (yRatio < 0) yRatio = 0f
        if (yRatio > 1) yRatio = 1f

        // y is clamped to the sky and turned into a gradient position: y 100 of height 400 gives
        // 63.75.
        val ratio = yRatio * 255

        val alphaColor = GradientColorizer.colorize(this.gradient, ratio, this.tempAlphaColor)
        if (alphaColor == null) {
            CloudTiming.log("alphaColor is null")
            return 0xffffff
        }

        return alphaColor.color
    }

    fun getSunPointInsideSky(value: FloatPoint): FloatPoint? {
        if (this.width.isNaN()) {
            CloudTiming.log("getSunLocation(), this.width instanceof NaN")
            return null
        }
        val azimuth = this.momentModel.astro.position.sun.azimuth.toFloat()
        val elevation = this.sunScreenElevation.toDouble()
        value.x = this.getSunXForAzimuth(azimuth)
        value.y = this.sunElevationToY(elevation)
        return value
    }

    fun getSunPointInsideStage(value: FloatPoint): FloatPoint {
        this.getSunPointInsideSky(value)
        value.x *= this.scale
        value.y *= this.scale
        return value
    }

    fun invalidateMist() {
        // This only flags mist in the pending delta and schedules validation; the cached gradient
        // is not dropped.
        this.requestDelta().mist = true
    }

    fun moonElevationToY(elevation: Double): Float {
        // The top is converted to sky units. The usable space starts half a sun diameter below it
        // and is at least two sun diameters. With height 400, top 100 and elevation 10, y = 400 -
        // 10 / 20 * 267 = 266.5.
        val top = this.landscapeContext.screenTopY / this.scale
        // moon center is at the middle of his diameter
        val center = top + DEFAULT_SUN_DIAMETER / 2
        val availableSkySpace = max(DEFAULT_SUN_DIAMETER * 2, this.height - center).toDouble()
        val y = this.height - (elevation / this.moonVerticalAngleRange.toDouble() * availableSkySpace).toFloat()
        return y
    }


    fun requestDelta(): SkyModelDelta {
        // All flags accumulate in one delta object. Every call invalidates the validate action,
        // even when the delta already exists.
        var result = this.delta

        if (result == null) {
            result = SkyModelDelta()
            this.delta = result
        }

        this.validateAction.invalidate()
        return result
    }

    fun setLocation(x: Float, y: Float) {
        if (this.x == x && this.y == y) {
            return
        }

        this.x = x
        this.y = y
        requestDelta().setLocation(true)
    }

    fun setSize(width: Float, height: Float) {
        // A bad width is always rejected. A bad height is rejected only when LibConfig.isDebug is
        // set; otherwise it is stored.
        if (width.isNaN() || width <= 0) {
            CloudTiming.logDetails("SkyModel.setSize(), unexpected width", "width=$width")
            return
        }
        if ((height.isNaN() || height <= 0) && LibConfig.isDebug) {
            CloudTiming.logDetails("SkyModel.setSize(), unexpected height", "height=$height")
            return
        }
        if (this.width == width && this.height == height) {
            return
        }
        this.width = width
        this.height = height
        requestDelta().size = true
        // A new size also invalidates the mist cover.
        mistCover.invalidate()
    }

    fun setSunAzimuthWidth(value: Float) {
        if (this.sunAzimuthWidth == value) {
            return
        }
        // No delta is requested here; the new span applies on the next sun position read.
        this.sunAzimuthWidth = value
    }

    fun setSunVerticalAngleRange(value: Float) {
        if (value < 1 || value > 90) {
            CloudTiming.log("ClassicSkyPart, setSunVerticalAngleRange(), the angle is invalid, angle=$value")
            return
        }
        this.sunVerticalAngleRange = value
    }

    val gradient: ArrayList<CoverGradientStop>
        get() {
            // A cached gradient is returned as is. Otherwise it is rebuilt from sun altitude and
            // stored in _gradient.
            _gradient?.let { return it }

            val elevation = this.momentModel.astro.position.sun.altitude
            val gradient = SunLevelToSkyGradientInterpolator.INSTANCE.getCopy(elevation.toFloat()) as ArrayList<CoverGradientStop>
            val mistAlphaGradient = this.mistCover.getAlphaGradient()

            if (mistAlphaGradient != null) {
                // factor in mist alpha gradient
                val alphaColor = tempAlphaColor
                for (item in gradient) {
                    // Each stop is blended with the mist alpha color found at that stop's own
                    // position, modifying the stops in place.
                    GradientColorizer.colorize(mistAlphaGradient, item.position, alphaColor)
                    item.color = ColorUtils.blend(item.color, alphaColor.alpha, alphaColor.color)
                }
            }
            _gradient = gradient

            return gradient
        }
    @JvmField
    var screenshotMoonPoint: FloatPoint? = null

    companion object {
        private const val SUN_INVISIBLE_ELEVATION: Float = -6f
        const val TOP_DISTANCE = 2000f
        const val HORIZON_DISTANCE = 7000f
        const val OVERCAST_FOREGROUND = 0xE0E0E0
        val OVERCAST_BACKGROUND = 0x9DAAB2
        const val DARK_OVERCAST_FOREGROUND = 0x7F96A4
        const val DARK_OVERCAST_BACKGROUND = 0x4A5A65

        /**
         * The default sun vertical angle range in degrees, the moon uses half of it.
         */
        private const val DEFAULT_VERTICAL_ANGLE = 40f

        @JvmField
        var TOP_OVERCAST_COLOR = 0xACC3D6
        @JvmField
        var BOTTOM_OVERCAST_COLOR = 0x9DAAB2
        val overcastGradient: ArrayList<CoverGradientStop>?
            get() {
                // The gradient is built once on first read, so later changes to TOP_OVERCAST_COLOR
                // or BOTTOM_OVERCAST_COLOR do not reach it.
                initStatic()
                return OVERCAST_GRADIENT
            }
        var DEFAULT_WIDTH = 1024f
        @JvmField
        var DEFAULT_SUN_DIAMETER = 330f / 5
        @JvmField
        var DEFAULT_MOON_DIAMETER = 320f / 5
        private var OVERCAST_GRADIENT: ArrayList<CoverGradientStop>? = null
        private fun initStatic(): ArrayList<CoverGradientStop>? {
            if (OVERCAST_GRADIENT == null) {
                val gradient = ArrayList<CoverGradientStop>()
                gradient.add(CoverGradientStop(TOP_OVERCAST_COLOR, 0f))
                gradient.add(CoverGradientStop(BOTTOM_OVERCAST_COLOR, 255f))
                OVERCAST_GRADIENT = gradient
            }
            return OVERCAST_GRADIENT
        }

        @JvmStatic
        fun getSunCoverAlpha(y: Float): Float {
            // The alpha is 0.045529 * e^(3.2894y - 0.2), clamped to 0..1. It is about 0.037 at y =
            // 0 and reaches about 1.0 at y = 1.
            val alpha = min(1f, max(0f, exp(3.2894 * y - 0.2).toFloat() * 0.045529f))
            return alpha
        }
    }
}
