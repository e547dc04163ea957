package yo.lib.gl.stage

import android.view.ScaleGestureDetector
import rs.lib.mp.pixi.GlScaleEvent

/**
 * Turns pinch gestures on the GL view into its onGlScale events.
 */
internal class ScaleGestureListener(private val view: YoGLSurfaceView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val event = GlScaleEvent(detector.scaleFactor, detector.focusX, detector.focusY, System.currentTimeMillis())
        view.currentGlEvent = event
        view.onGlScale.dispatch(event)
        return true
    }
}
