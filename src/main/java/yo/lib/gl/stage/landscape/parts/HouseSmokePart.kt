/*
 * Shows a chimney smoke effect that turns on and off by a randomised daily schedule. doStart()
 * builds a Timeline from three random on/off windows and creates the smoke sprite effect;
 * doAttach() adds it to the content container, listens for timeline changes and pushes
 * temperature, wind and light into it. Smoke runs only while the part plays and the timeline value
 * is "on", unless DEBUG or LibDebug.enabled forces it. Weather or full context deltas refresh
 * everything, while light-only deltas refresh just the color transform.
 */
package yo.lib.gl.stage.landscape.parts

import app.weather.App
import core.base.LibDebug
import core.lib.util.StringUtils
import kit.core.util.RandomUtils
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.TimeEvent
import rs.lib.mp.time.Timeline
import yo.lib.gl.effects.smoke.HouseSmoke
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta

/**
 * distance is passed to the context's color transform lookup, so it sets how the smoke is lit.
 */
class HouseSmokePart @JvmOverloads constructor(distance: Float, name: String? = "smoke") : LandscapePart(name) {
    lateinit var smoke: HouseSmoke
    /**
     * Can be preset before start; doStart() randomises the schedule only when this is still
     * uninitialised.
     */
    lateinit var events: List<TimeEvent>
    private lateinit var fireMonitor: Timeline
    /**
     * Location in unscaled units; it is multiplied by vectorScale whenever it is applied to the
     * smoke.
     */
    private var x = 0f
    private var y = 0f


    init {
        setDistance(distance)
    }

    private fun checkLife(): Boolean {
        if (isPlay()) {
            if (StringUtils.isEqual(fireMonitor.value, "on")) return true
        }

        // The debug flags keep smoke alive even when the part is not playing or the timeline is
        // off.
        return DEBUG || LibDebug.enabled
    }

    private fun randomiseEvents() {

        val result: MutableList<TimeEvent> = mutableListOf()
        //morning
        var on = RandomUtils.randomFloat(7f, 9f)
        // Each off time is at least 0.5 after its on time and no later than the window's end, e.g.
        // on 8.6 draws off from 9.1..10.
        var off = RandomUtils.randomFloat(on + 0.5f, 10f)
        result.add(TimeEvent(on, "on"))
        result.add(TimeEvent(off, "off"))

        // afternoon
        on = RandomUtils.randomFloat(13f, 15f)
        off = RandomUtils.randomFloat(on + 0.5f, 16f)
        result.add(TimeEvent(on, "on"))
        result.add(TimeEvent(off, "off"))

        // evening
        on = RandomUtils.randomFloat(17f, 21f)
        off = RandomUtils.randomFloat(on + .5f, 23f)
        result.add(TimeEvent(on, "on"))
        result.add(TimeEvent(off, "off"))

        this.events = result
    }

    private fun update() {
        var windSpeed = context.windSpeed2d
        // A NaN wind speed falls back to 0, and a NaN temperature falls back to
        // DEFAULT_TEMPERATURE.
        if (windSpeed.isNaN()) {
            windSpeed = 0f
        }
        var temperature = context.getWeather().temperature.value

        if (temperature.isNaN()) {
            temperature = DEFAULT_TEMPERATURE
        }
        if (DEBUG) {
            // DEBUG overrides any real temperature with -20.
            temperature = -20f;
        }

        smoke.setTemperature(temperature)
        updateLight()

        // The wind speed is set only when it differs from the smoke's current value.
        if (smoke.getWindSpeed() != windSpeed) {
            smoke.setWindSpeed(windSpeed)
        }

        validateLife()
    }

    private fun updateLight() {
        // The context fills the transform object requested from the smoke, so
        // applyColorTransform() must come after findColorTransform().
        val localToGlobal = smoke.requestColorTransform()
        context.findColorTransform(localToGlobal, distance)
        smoke.applyColorTransform()
    }

    private fun validateLife() {
        val isLife = checkLife()
        // Already in the wanted state means nothing to do; turning off clears puffs, and turning
        // on calls saturate() before enabling play.
        if (smoke.getPlay() == isLife) {
            return
        }

        if (!isLife) {
            smoke.clearPuffs()
        } else {
            smoke.saturate()
        }
        smoke.setPlay(isLife)
    }

    override fun doAttach() {
        val c = contentContainer
        c.addChild(smoke)
        fireMonitor.onChange.add(onFireChange)
        update()
    }

    override fun doDetach() {
        val c = contentContainer
        c.removeChild(smoke)
        fireMonitor.onChange.remove(onFireChange)
    }

    override fun doDispose() {
        // fireMonitor and smoke are created only in doStart(), so there is nothing to dispose
        // before start.
        if (!isStarted) return
        fireMonitor.dispose()


        smoke.dispose()
    }

    private val onFireChange = object : EventListener<TimeEvent> {
        override fun onEvent(event: TimeEvent?) {
            validateLife()
        }
    }

    override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
        if (delta.all || delta.weather) {
            update()
        } else if (delta.light) {
            updateLight()
        }
    }

    override fun doPlay(play: Boolean) {
        validateLife()
    }

    override fun doStart() {
        if (!this::events.isInitialized) {
            randomiseEvents()
        }
        fireMonitor = Timeline()
        fireMonitor.setEntries(events)

        // The timeline follows the landscape's moment, so its on/off value tracks the shown time.
        fireMonitor.setMoment(context.momentModel.moment)
        val shareAtlas = App.getCurrent().texturesRepo.landscapeShareTask.atlas
        // The shared landscape atlas must be loaded before start; otherwise start fails here.
        if (shareAtlas == null) throw IllegalStateException("Required value was null.")
        smoke = HouseSmoke(shareAtlas.findSprites("Puff2"))
        smoke.rotationEnabled = false
        val vectorScale = vectorScale
        smoke.setX(x * vectorScale)
        smoke.setY(y * vectorScale)
    }

    fun setLocation(x: Float, y: Float) {
        this.x = x
        this.y = y
        // Before attach, only the stored values change, and doStart() applies them when it creates
        // the smoke.
        if (isAttached) {
            smoke.setX(x * vectorScale)
            smoke.setY(y * vectorScale)
        }
    }


    companion object {
        var DEBUG = false

        private const val DEFAULT_TEMPERATURE = 10f

        @JvmStatic
        fun add(parent: LandscapePart, x: Float, y: Float, distance: Float) {
            // With smoke disabled globally, no part is created at all.
            if (Landscape.DISABLE_SMOKE) {
                return
            }
            val smoke = HouseSmokePart(distance)
            smoke.setLocation(x, y)
            parent.add(smoke)
        }
    }
}
