/*
 * Gives the mist colour and alpha at a given screen height in the sky, read from a two-stop
 * gradient that runs from the sky top to the horizon. The gradient is built lazily from the
 * landscape air model and rebuilt only after invalidate. invalidate runs when a landscape context
 * change touches everything or the air, and it also tells skyModel that its mist is stale. The
 * constructor subscribes to the context, so dispose is needed to unsubscribe.
 */
package yo.lib.gl.stage.sky.model

import kit.core.color.ArgbColor
import kit.core.color.gradient.GradientColorizer
import kit.core.color.gradient.CoverGradientStop as GradientControlPoint
import rs.lib.mp.MpLogger
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta

class SkyMistCover(private val skyModel: SkyModel) {
    private var isGradientValid = false
    /**
     * Scratch colour that each air query fills before its values are copied into a stop.
     */
    private val tempAlphaColor = ArgbColor()

    /**
     * The two stops are rewritten in place: position 0 is the sky top and 255 is the horizon, and
     * callers receive this same list.
     */
    private val gradient: ArrayList<GradientControlPoint> = arrayListOf(
        GradientControlPoint(0xFFFFFF, 0f, 0f),
        GradientControlPoint(0xFFFFFF, 255f, 0f),
    )

    private val onStageChange = object : EventListener<DeltaEvent> {
        override fun onEvent(value: DeltaEvent?) {
            val delta = (value as DeltaEvent).data as LandscapeContextDelta
            if (delta.all || delta.air) {
                invalidate()
            }
        }
    }

    init {
        skyModel.landscapeContext.onChange.add(onStageChange)
    }

    private fun getAlphaColorForRatio(ratio: Float, reuse: ArgbColor?): ArgbColor? {
        val list = getAlphaGradient() ?: return null
        var color = GradientColorizer.colorize(list, ratio, reuse)
        if (color == null) {
            MpLogger.error("SkyMistCover.getAlphaColorForRatio(), alpha-gradient point not found, ratio=$ratio, gradient array...\n$list")
            // When colorize finds no matching stop, the error is logged and white with zero alpha
            // is returned instead.
            color = ArgbColor(0xFFFFFF, 0f)
        }
        return color
    }

    @JvmOverloads
    fun getAlphaColorForY(yScreen: Float, reuse: ArgbColor? = null): ArgbColor {
        return getAlphaColorForYOrNull(yScreen, reuse) ?: throw IllegalStateException("Required value was null.")
    }

    fun dispose() {
        skyModel.landscapeContext.onChange.remove(onStageChange)
    }

    fun getAlphaColorForYOrNull(yScreen: Float, reuse: ArgbColor?): ArgbColor? {
        val height = skyModel.height
        // Clamps y into 0..height and then maps it to the gradient's 0..255 range: with a height
        // of 400, y 100 gives 63.75 and y -10 gives 0.
        val y = if (yScreen < 0f) 0f else if (yScreen > height) height else yScreen
        return getAlphaColorForRatio(y / height * 255f, reuse)
    }

    fun getAlphaGradient(): ArrayList<GradientControlPoint>? {
        if (!toShowMist()) return null
        if (!isGradientValid) {
            // The flag keeps the stops filled below as current until the next invalidate.
            isGradientValid = true
            val air = skyModel.landscapeContext.air
            val distanceMin = SkyModel.TOP_DISTANCE
            air.distanceMistAlphaColor(distanceMin, tempAlphaColor)
            gradient[0].apply {
                color = tempAlphaColor.color
                position = 0f
                alpha = tempAlphaColor.alpha
            }
            val distanceMax = SkyModel.HORIZON_DISTANCE
            air.distanceMistAlphaColor(distanceMax, tempAlphaColor)
            gradient[1].apply {
                color = tempAlphaColor.color
                position = 255f
                alpha = tempAlphaColor.alpha
            }
        }
        return gradient
    }

    private fun toShowMist(): Boolean {
        return true
    }

    fun invalidate() {
        isGradientValid = false
        skyModel.invalidateMist()
    }
}
