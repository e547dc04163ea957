package yo.lib.gl.stage

import rs.lib.mp.event.EventListener

/**
 * Hears the renderer pause its rendering: the view must then resume its GL thread itself on the
 * next onResume().
 */
internal class OnPausedRender(private val view: YoGLSurfaceView) : EventListener<Any> {
    override fun onEvent(e: Any?) {
        view.isSuperPause = true
    }
}
