/*
 * Each scroll step becomes a GlScrollEvent stamped with the wall-clock time. It is stored as the
 * view's current event before it is dispatched, and returning true consumes the scroll.
 */
package yo.lib.gl.stage

import android.view.GestureDetector
import android.view.MotionEvent
import rs.lib.mp.pixi.GlScrollEvent

/**
 * Turns scroll gestures on the GL view into its onGlScroll events.
 */
internal class SimpleGestureListener(private val view: YoGLSurfaceView) : GestureDetector.SimpleOnGestureListener() {
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val event = GlScrollEvent(distanceX, distanceY, System.currentTimeMillis())
        view.currentGlEvent = event
        view.onGlScroll.dispatch(event)
        return true
    }
}
