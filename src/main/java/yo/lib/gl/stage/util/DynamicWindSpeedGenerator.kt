package yo.lib.gl.stage.util

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.time.Timer

/**
 * Gusty wind: while playing, fps times a second the value moves toward a target around
 * baseValue (within ±radius), at a speed (units a second) that interpolationFunctor gives for a
 * random 0..1; a reached target is replaced by a new random one. Each step fires onChange. A new
 * baseValue is taken at once.
 */
class DynamicWindSpeedGenerator {
    var value = 0f
        private set
    var baseValue = 0f
        set(v) {
            // A new base value is followed at once, and the next target is drawn around it.
            if (field != v) target = Float.NaN
            if (field != v || !isPlay) value = v
            field = v
        }
    var radius = 0f
    var fps = 5f
    var interpolationFunctor: InterpolationFunctor = SimpleInterpolationFunctor(0f, 1f)
    @JvmField
    val onChange = Signal<Any?>()
    private var target = Float.NaN
    private var speed = 0f
    private val timer = Timer(200)
    private val tick = EventListener<Event> { step() }

    var isPlay = false
        set(v) {
            if (field == v) return
            field = v
            timer.delay = (1000 / fps).toLong()
            timer.setRunning(v)
        }

    init {
        timer.onTick.add(tick)
    }

    private fun step() {
        if (target.isNaN() || value == target) {
            target = baseValue + (Math.random().toFloat() * 2 - 1) * radius
            speed = interpolationFunctor.get(Math.random().toFloat())
        }
        val d = speed / fps
        value = if (Math.abs(target - value) <= d) target else value + Math.signum(target - value) * d
        onChange.dispatch(null)
    }

    fun dispose() {
        timer.onTick.remove(tick)
        timer.dispose()
    }

    fun interface InterpolationFunctor {
        fun get(t: Float): Float
    }

    /**
     * min + (max - min) * t.
     */
    class SimpleInterpolationFunctor(private val min: Float, private val max: Float) : InterpolationFunctor {
        override fun get(t: Float): Float = min + (max - min) * t
    }
}
