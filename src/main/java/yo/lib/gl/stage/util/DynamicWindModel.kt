/*
 * Wraps a DynamicWindSpeedGenerator, feeding it a base speed, radius and interpolation from a
 * landscape context. The generator's changes are relayed through onChange, and play and speed
 * forward straight to it. setContext subscribes to the context, after which full or weather
 * changes recompute the generator settings.
 */
package yo.lib.gl.stage.util

import rs.lib.logError
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Signal
import yo.lib.gl.stage.landscape.context.LandscapeContext
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta

/**
 * Creates wind speed that fluctuates around base wind speed.
 */
class DynamicWindModel {
    private var generator = DynamicWindSpeedGenerator()
    private var landscapeContext: LandscapeContext? = null

    var play: Boolean
        set(value) {generator.isPlay = value}
        get() = generator.isPlay

    val speed: Float
        get() = generator.value

    @JvmField
    var onChange = Signal<Any>()

    init {
        generator.fps = 5f
        generator.onChange.add(::onWindGeneratorChange)
    }

    private fun onLandscapeContextChange(event: DeltaEvent?) {
        event as DeltaEvent
        if (landscapeContext == null) return
        val delta = event.data as LandscapeContextDelta
        if (delta.all || delta.weather) {
            update()
        }
    }

    private fun onWindGeneratorChange(event: Any?) {
        // Listeners get no payload and read speed themselves.
        onChange.dispatch(null)
    }

    private fun update() {
        val context = landscapeContext ?: return
        var windSpeed = context.windSpeed2d
        if (windSpeed.isNaN()) windSpeed = 0f
        val momentModel = context.momentModel
        val momentWindSpeed = momentModel.getWeather().wind.speed.getValue()
        val centerSpeed = if (momentWindSpeed.isNaN()) 0f else momentWindSpeed
        val radiusRatio = 0.2f
        var radius = Math.abs(windSpeed * radiusRatio)
        // Example: windSpeed 10 and center 15 give radius 15 - 10 = 5; a center of 3 leaves the
        // radius at 10 * 0.2 = 2.
        if (Math.abs(centerSpeed) > Math.abs(windSpeed)) {
            radius = Math.abs(centerSpeed) - Math.abs(windSpeed)
        }
        val radiusMin = 0f
        // The interpolation range runs from 0 to the absolute wind speed, e.g. 0..4 for a speed of
        // -4.
        val interpolationModulation = Math.abs(windSpeed / 1.0f)
        val radiusMax = radiusMin + interpolationModulation
        val interpolationFunctor = DynamicWindSpeedGenerator.SimpleInterpolationFunctor(radiusMin, radiusMax)
        generator.radius = radius
        generator.interpolationFunctor = interpolationFunctor
        generator.baseValue = windSpeed
    }

    fun setContext(context: LandscapeContext?) {
        // A context can be set only once; pass null first to replace it.
        if (landscapeContext != null && context != null) {
            logError("DynamicWindModel, context is already set")
            return
        }

        // Passing the current context, or null when none is set, changes nothing.
        if (landscapeContext == context) return
        landscapeContext?.onChange?.remove(::onLandscapeContextChange)
        landscapeContext = context
        landscapeContext?.onChange?.add(::onLandscapeContextChange)
        if (landscapeContext == null) return

        // Settings are computed at once instead of waiting for the first context change.
        update()
    }

    fun dispose() {
        generator.onChange.remove(::onWindGeneratorChange)
        generator.dispose()
        // Unsubscribes from the context so its later changes no longer reach this model.
        if (landscapeContext != null) {
            landscapeContext!!.onChange.remove(::onLandscapeContextChange)
            landscapeContext = null
        }
    }
}
