/*
 * Builds interpolator key points that map each sun level sampled by
 * SunLevelToSkyGradientInterpolator to a single colour taken from that level's sky gradient.
 */
package yo.lib.gl.stage.sky.model

import kit.core.KeyPoint as InterpolatorPoint
import kit.core.color.gradient.CoverGradientStop as GradientControlPoint

@Suppress("UNCHECKED_CAST")
private object Builder {
    fun createInput(): Array<InterpolatorPoint> {
        val input = ArrayList<InterpolatorPoint>()
        // Get source sun to sky gradient
        val xVector = SunLevelToSkyGradientInterpolator.INSTANCE.xVector
        val yVector = SunLevelToSkyGradientInterpolator.INSTANCE.yVector
        for (index in xVector.indices) {
            val sunLevel = xVector[index]
            // Get the sky definition (gradient) from source
            val skyGradient = yVector[index] as ArrayList<GradientControlPoint>
            // The last stop of each gradient supplies the colour, so an empty gradient would throw
            // here.
            val lastStop = skyGradient[skyGradient.size - 1]
            val skyLevel = lastStop.color
            input.add(InterpolatorPoint(sunLevel, skyLevel))
        }
        return input.toTypedArray()
    }
}
