/*
 * Builds the key points that pair a sun altitude in degrees with a sky gradient. Each gradient
 * runs from position 0 to 255, and the key points are listed in ascending altitude. Several
 * positions are written as a value minus 3, so -12f - 3 is -15.
 */
package yo.lib.gl.stage.sky.model

import java.util.ArrayList

import kit.core.KeyPoint
import kit.core.color.gradient.CoverGradientStop

internal object SunLevelToSkyGradientBuilder {
    fun createInput(): Array<KeyPoint> {
        val keyPoints = ArrayList<KeyPoint>()

        fun keyPoint(position: Float, gradient: ArrayList<CoverGradientStop>) {
            keyPoints.add(KeyPoint(position, gradient))
        }

        // Some stops repeat the same color and position, which leaves extra stops at the end or in
        // the middle of a gradient.
        keyPoint(-12f - 3, ArrayList<CoverGradientStop>().apply {
            add(CoverGradientStop(0x0a19, 0f))
            add(CoverGradientStop(0x1964, 255f))
            add(CoverGradientStop(0x1964, 255f))
        })

        keyPoint(-5f - 3, ArrayList<CoverGradientStop>().apply {
            add(CoverGradientStop(0x0a19, 0f))

            add(CoverGradientStop(0x195F, 125f))

            add(CoverGradientStop(0x4B7D, 255f))
            add(CoverGradientStop(0x4B7D, 255f))
        })

        keyPoint(-3f - 3, ArrayList<CoverGradientStop>().apply {
            add(CoverGradientStop(0x51423, 0f))
            add(CoverGradientStop(0xA2341, 84f))
            add(CoverGradientStop(0x19285E, 168f))
            add(CoverGradientStop(0x9B3737, 255f))
        })

        keyPoint(2f - 3, ArrayList<CoverGradientStop>().apply {
            add(CoverGradientStop(0x13764, 0f))
            add(CoverGradientStop(0x204664, 96f))

            add(CoverGradientStop(0x204664, 96f))
            add(CoverGradientStop(0xF9825F, 255f))
        })

        keyPoint(3f, ArrayList<CoverGradientStop>().apply {
            add(CoverGradientStop(0x486E95, 0f))
            add(CoverGradientStop(0xF59363, 255f))

            add(CoverGradientStop(0xF59363, 255f))
        })

        keyPoint(6f, ArrayList<CoverGradientStop>().apply {
            add(CoverGradientStop(0x55AB4, 0f))
            add(CoverGradientStop(0x87C3C3, 255f))
        })
        keyPoint(25f, ArrayList<CoverGradientStop>().apply {
            add(CoverGradientStop(0x669CB, 0f))

            add(CoverGradientStop(0x90D8FF, 255f))
        })

        // Returns the points in insertion order, from -15 degrees up to 25.
        return keyPoints.toTypedArray()
    }

}
