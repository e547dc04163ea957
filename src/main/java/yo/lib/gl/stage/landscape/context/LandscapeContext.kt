/*
 * Holds the shared state for drawing one landscape. It wraps a MomentModel, owns the light, air
 * and thunder submodels, and batches change notices. Every change goes through requestDelta, which
 * creates or reuses one pending LandscapeContextDelta and invalidates validateAction. When
 * validation runs, or apply forces it, the delta is handed to listeners through onChange and the
 * pending slot is cleared. Moment model events reach the submodels in a fixed order, and
 * findColorTransform combines the air cover, thunder flash and ambient light into an 8-float color
 * vector per object.
 */
package yo.lib.gl.stage.landscape.context

import kit.core.CloudTiming
import core.lib.color.Hsl
import rs.lib.mp.display.Stage
import rs.lib.mp.RunnableTask
import rs.lib.mp.texture.GlRenderer
import rs.lib.mp.audio.SoundManager
import rs.lib.mp.audio.SoundPool2
import rs.lib.mp.color.ColorUtils
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.display.Renderer
import rs.lib.mp.display.font.FontStyle
import rs.lib.mp.action.ValidateAction
import rs.lib.mp.time.Moment
import rs.lib.mp.time.Ticker
import moment.model.MomentModelState
import yo.lib.gl.effects.eggHunt.EggHuntModel
import yo.lib.gl.stage.landscape.monitors.NewYearMonitor
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.moment.Astro
import yo.lib.mp.model.location.moment.Day
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.location.moment.MomentModelDelta

/**
 * A null soundManager leaves soundPool null.
 */
class LandscapeContext(@JvmField val renderer: Renderer, @JvmField val momentModel: MomentModel, @JvmField val soundManager: SoundManager?) {
    @JvmField
    var appRole = 0
    /**
     * Pending changes awaiting dispatch. It is null when nothing is pending, is created by
     * requestDelta and is cleared by validate.
     */
    private var delta: LandscapeContextDelta? = null
    var hudDisclosureY = 0
    private var isAnimatePhotoLandscapes: Boolean = true
    /**
     * Setting the current value again does nothing. A real change marks the whole delta as
     * changed.
     */
    var isParallaxEnabled = false
        set(value) {
            if (field == value) return
            field = value
            requestDelta().all = true
        }

    @JvmField
    var name: String? = null
    var screenTopY = 0f
        set(value) {
            if (field == value) return
            field = value
            this.requestDelta().all = true
        }
    @JvmField
    var clipDir = "clip"
    
    /**
     * onPlayChange is dispatched before the ticker and thunder are switched, so listeners see the
     * new isPlay while ticker30 is still in its old state.
     */
    var isPlay: Boolean = false
        set(play) {
            if (field == play) return
            field = play
            onPlayChange.dispatch(null)
            this.ticker30.setEnabled(play)
            this.thunder.setPlay(play)
        }
    @JvmField
    var isPreviewMode = false
    @JvmField
    var smallFontStyle: FontStyle? = null
    @JvmField
    var mediumFontStyle: FontStyle? = null
    @JvmField
    var medMaskPercent = 0f

    @JvmField
    val onChange = Signal<DataEvent>()

    private val onPlayChange = Signal<DataEvent>()
    /**
     * Read once here, so this is the moment object the model returned at construction.
     */
    @JvmField
    val moment: Moment = momentModel.getMoment()
    /**
     * These are created in declaration order, so each submodel receives a context whose later
     * fields, such as ticker30, are not yet assigned.
     */
    @JvmField
    val light = LightModel(this)
    @JvmField
    val air = AirModel(this)
    @JvmField
    val thunder = ThunderModel(this)
    @JvmField
    val newYearMonitor = NewYearMonitor(this)
    @JvmField
    val eggHuntModel = EggHuntModel()
    @JvmField
    val ticker30 = Ticker()


    /**
     * Scratch HSL value reused by findColorTransform to avoid an allocation per call.
     */
    private var tempHsl = Hsl()
    @JvmField
    var debugModel = LandscapeDebugModel()

    var viewDirection = DEFAULT_VIEW_ANGLE
        set(direction) {
            if (field == direction) return
            field = direction
            this.requestDelta().all = true
        }

    private var isFun = true

    fun setFun(value: Boolean) {
        if (this.isFun == value) return
        this.isFun = value
        this.requestDelta().all = true
    }

    private val validate: RunnableTask = object : RunnableTask {
        override fun run() {
            // A run with nothing pending only logs.
            if (delta == null) {
                CloudTiming.log("LandscapeContext.validate(), delta is null")
                return
            }
            val delta = checkNotNull(delta)
            delta.setModel(this@LandscapeContext)
            // The delta is cleared before dispatch, so a listener that calls requestDelta starts a
            // new delta and a new validation instead of changing the one being delivered.
            this@LandscapeContext.delta = null
            val e = DataEvent(Event.changeType(), delta)
            onChange.dispatch(e)
        }
    }
    private val validateAction = ValidateAction(validate, "LandscapeContext.validate()")

    private val onMomentModelChange = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            this@LandscapeContext.onMomentModelChange(value as DataEvent)
        }
    }

    var soundPool: SoundPool2?
        private set
    val stage: Stage
        get() {
            return (this.renderer as GlRenderer).stage
        }
    /**
     * Falls back from the wind speed to the fallback speed and then to 0. The sign depends on the
     * view direction, and an unknown direction returns the unsigned speed. For example, speed 5
     * with direction 0 and viewDirection 180 gives +5.
     */
    val windSpeed2d: Float
        get() {
            var speed = getWeather().wind.speed.getValue()
            if (speed.isNaN()) {
                speed = getWeather().wind.fallbackSpeed.getValue()
            }
            if (speed.isNaN()) {
                speed = 0f
            }
            val sign = computeWindSpeedSign()
            if (sign.isNaN()) {
                CloudTiming.log("wind sign instanceof missing")
                return speed
            }

            return speed * sign
        }

    val location: Location
        get() = this.momentModel.location

    val astro: Astro
        get() = this.momentModel.getAstro()

    val day: Day
        get() = this.momentModel.getDay()

    var uin: Long = 0

    fun getWeather(): MomentModelState {
        return this.momentModel.getWeather()
    }

    // Sign of the wind relative to the view direction
    private fun computeWindSpeedSign(): Float {
        val angle = getWeather().wind.direction.getValue() - viewDirection
        // Normalizes the difference to 0..360 for differences above -360, since Kotlin % keeps the
        // dividend's sign. Direction 0 with view 180 gives 180, so +1. Direction 270 gives 90, so
        // -1. An unknown (NaN) direction gives NaN.
        if (angle.isNaN()) return Float.NaN
        return if ((angle + 360) % 360 - 180 >= 0) 1f else -1f
    }

    fun toAnimatePhotoLanscapes(): Boolean {
        return this.isAnimatePhotoLandscapes
    }

    fun setAnimatePhotoLandscapes(value: Boolean) {
        if (this.isAnimatePhotoLandscapes == value) return
        this.isAnimatePhotoLandscapes = value
        // Uses its own delta flag instead of all, so listeners can react to this setting alone.
        this.requestDelta().setAnimatePhotoLandscapes(true)
    }

    fun haveFun(): Boolean {
        return this.isFun
    }

    /**
     * The mist color is refreshed before the light and air models react to the thunder change.
     */
    fun onThunderChange() {
        this.air.updateMistColor()
        this.light.onThunderChange()
        this.air.onThunderChange()
    }

    fun getOnPlayChange(): Signal<DataEvent> {
        return this.onPlayChange
    }

    /**
     * Kotlin runs initializers in textual order, so this block runs after validateAction and the
     * listener exist, which the initial requestDelta needs. Each context takes the next value of a
     * shared counter, starting at 1. If the location has no id yet, the initial call does nothing.
     */
    init {
        ourUin++
        this.uin = ourUin
        if (soundManager != null) {
            this.soundPool = SoundPool2(soundManager)
        } else {
            this.soundPool = null
        }
        this.momentModel.onChange.add(this.onMomentModelChange)
        val delta = MomentModelDelta()
        delta.all = true
        this.onMomentModelChange(DataEvent(Event.changeType(), delta))
    }

    /**
     * Forces validation at once, so pending changes reach onChange synchronously instead of
     * waiting for validateAction.
     */
    fun apply() {
        this.momentModel.apply()
        this.validateAction.validateNow()
    }

    fun dispose() {
        this.newYearMonitor.dispose()
        // Detached first so that later model events no longer reach the submodels being disposed.
        this.momentModel.onChange.remove(this.onMomentModelChange)
        this.thunder.dispose()
        this.air.dispose()
        this.light.dispose()
        this.validateAction.dispose()
        this.ticker30.dispose()
        this.soundPool?.let {
            it.dispose()
            this.soundPool =null
        }
    }

    /**
     * Fills [v] with the color transform of an object: its light color, alpha and air cover.
     * 
     * @param v target vector
     * @param distance distance to object
     * @param name object name. Used to apply object-specific overrides.
     * @param cover object color, white by default.
     */
    @JvmOverloads
    fun findColorTransform(v: FloatArray, distance: Float, name: String? = "ground", cover: Int = 0xffffff) {
        val overcast = getWeather().sky.getOvercast()
        val flash = this.thunder.isFlash()
        // Alpha-packed air cover for this distance, later split into light and cover by
        // fillVectorWithLightAndCover.
        var air: Int = this.air.findDistanceAirCover(distance)
        var light: Int
        if (flash) {
            // During a flash the air cover is rebuilt from white and the air color. Its alpha is
            // the larger of the air alpha and the flash alpha, and the light is full white. An air
            // alpha byte of 0x80 gives coverAlpha of about 0.502.
            val flashCoverAlpha = this.thunder.findFlashCoverAlpha()
            val coverAlpha = (255 and (air shr 24)) / 255.toFloat()
            val flashLightColor: Int = ColorUtils.blend(0xffffff, coverAlpha, 0xffffff and air)
            air = ColorUtils.applyAlpha(flashLightColor, Math.max(coverAlpha, flashCoverAlpha))
            light = 0xffffff
        } else if ("light" == name) {
            // Light sources keep full white light but still receive the air cover.
            light = 0xffffff
        } else {
            // A white cover skips the multiply, since the result would equal the ambient light.
            light = if (cover == 0xffffff) this.light.ambientLightColor else ColorUtils.multiply(cover, this.light.ambientLightColor)
            // Airborne snow gets a gray light, with its lightness scaled by the ratio and capped
            // at 1.
            if ("air_snow" == name) {
                val airSnowReflectionRatio: Float = LightModel.AIR_SNOW_REFLECTION_RATIO
                tempHsl = ColorUtils.rgbToHsl(light, tempHsl)
                tempHsl.setLightness(Math.min(1.0f, tempHsl.getLightness() * airSnowReflectionRatio))
                tempHsl.setSaturation(0f)
                light = ColorUtils.hslToRgb(tempHsl)
            } else if ("snow" == name) {
                val snowReflectionRatio: Float = LightModel.DEFAULT_SNOW_REFLECTION_RATIO
                tempHsl = ColorUtils.rgbToHsl(light, tempHsl)
                tempHsl.setLightness(Math.min(1.0f, tempHsl.getLightness() * snowReflectionRatio))
                light = ColorUtils.mix(ColorUtils.hslToRgb(tempHsl), light, overcast)
            }
        }
        fillVectorWithLightAndCover(v, light, air)
    }

    override fun toString(): String {
        return super.toString() + ", name=" + this.name
    }

    /**
     * Returns the same delta until validate clears it, and invalidates on every call so the
     * validation is scheduled.
     */
    fun requestDelta(): LandscapeContextDelta {
        var result: LandscapeContextDelta? = this.delta
        if (result == null) {
            result = LandscapeContextDelta()
            this.delta = result
        }
        this.validateAction.invalidate()
        return result!!
    }

    private fun onMomentModelChange(e: DataEvent) {
        // With no location id the submodels and the delta are left as they are.
        if (this.momentModel.location.getId() == null) {
            return
        }
        this.thunder.onMomentModelChange(null)
        // This is invalidated before updateMistColor because the mist color reads the overcast
        // sheet light color. Light goes before air, whose update recomputes mistK and then the air
        // color.
        this.light.invalidateOvercastSheetLight()
        this.air.updateMistColor()
        this.light.onMomentModelChange()
        this.air.onMomentModelChange()
        // The event data must be a MomentModelDelta, or the cast throws.
        val mmdelta = e.data as MomentModelDelta
        val delta = this.requestDelta()
        // Flags are only ever set here, never cleared, so a delta spanning several events keeps
        // all of them. momentModelDelta holds only the latest event's delta.
        if (mmdelta.all) {
            delta.all = true
        }
        delta.momentModelDelta = mmdelta
        if (mmdelta.weather) delta.weather = true
        if (mmdelta.day) delta.day = true
    }

    companion object {
        
        /**
         * Shared counter for uin across all contexts.
         */
        private var ourUin: Long = 0

        var DEFAULT_VIEW_ANGLE = 180f

        var MOON_LIGHT_COLOR = 0xdbd8a2

        /**
         * Fills [v] with the light color scaled by what the cover leaves visible (0-2), [alpha] (3)
         * and the cover color scaled by its own alpha (4-6).
         * 
         * @param v target vector
         * @param ambientLight rendering context ambient light
         * @param cover ARGB cover color
         * @param alpha object alpha
         */
        private fun fillVectorWithLightAndCover(v: FloatArray, ambientLight: Int, cover: Int, alpha: Float = 1f
        ) {
            // The cover alpha byte over 256, times alpha, is the share of the cover. The light
            // gets the rest. For cover alpha 128 and alpha 1, d = 0.5, and a red channel of 255
            // gives v[0] of about 0.498 and v[4] = 0.5.
            val d = ((0xff and (cover shr 24)) / 256f) * alpha
            val f: Float = (1 - d) * alpha / 256f
            v[0] = f * (0xff and (ambientLight shr 16))
            v[1] = f * (0xff and (ambientLight shr 8))
            v[2] = f * (0xff and ambientLight)
            v[3] = alpha
            val df: Float = d / 255
            v[4] = df * (0xff and (cover shr 16))
            v[5] = df * (0xff and (cover shr 8))
            v[6] = df * (0xff and cover)
            v[7] = 0f
        }
    }
}
