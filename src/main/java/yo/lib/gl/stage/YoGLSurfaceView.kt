/*
 * Surface view that creates the app renderer and sets up an OpenGL ES 2 context and config before
 * attaching that renderer. Surface creation is forwarded to the subclass hook and then to
 * listeners. Pause and resume can keep the GL surface alive depending on a flag. Each touch goes
 * to the stage on the GL thread as a copied event, and to the gesture detectors, the subclass hook
 * and onGlTouch on the UI thread.
 */
package yo.lib.gl.stage

import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Build
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.core.view.GestureDetectorCompat
import kit.core.CloudTiming
import core.lib.event.EventDispatcher
import rs.lib.mp.Platform
import rs.lib.mp.UserActivity
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.texture.GlRenderer
import rs.lib.mp.pixi.GlEvent
import rs.lib.mp.pixi.GlScaleEvent
import rs.lib.mp.pixi.GlScrollEvent
import rs.lib.pixi.GlTouchEvent
import rs.lib.mp.display.Stage
import rs.lib.render.AppGlRenderer
import rs.lib.thread.AbstractGLThreadController

/**
 * OpenGL surface view.
 */
abstract class YoGLSurfaceView(context: Context) : GLSurfaceView(context) {
    /**
     * Renderer that owns the thread.
     */
    @JvmField
    val renderer: GlRenderer = AppGlRenderer(this, "app")
    @JvmField
    val onSurfaceCreated = EventDispatcher<Event>()
    /**
     * dispose tears down the thread controller only when this is true.
     */
    @JvmField
    var isSurfaceCreated = false
    @JvmField
    val onGlTouch = Signal<GlEvent>()
    val onGlScroll = Signal<GlScrollEvent>()
    val onGlScale = Signal<GlScaleEvent>()
    /**
     * With keep-surface enabled, onResume only reaches super.onResume while this is true, and it
     * is cleared after that call.
     */
    internal var isSuperPause = false
    internal var currentGlEvent: GlEvent? = null

    private val simpleGestureDetector: GestureDetectorCompat
    private val scaleGestureDetector: ScaleGestureDetector
    private val onGlSurfaceCreatedHandler = object : EventListener<Any> {
        override fun onEvent(e: Any?) {
            // The flag is set before the hook and the dispatch, so both already see the surface as
            // created.
            isSurfaceCreated = true
            doGlSurfaceCreated()
            onSurfaceCreated.dispatch(Event("created"))
        }
    }
    /**
     * Listens for the renderer pausing.
     */
    private val onPausedRender = OnPausedRender(this)
    private var isPaused = false

    init {
        val actualVersion = Build.VERSION.SDK_INT
        // the custom context factory is skipped on Samsung Galaxy Tab with API 19
        val samsungGalaxyFix = actualVersion == 19 && Build.MODEL.indexOf("Samsung Galaxy Tab", 0, false) == 0
        // API levels above 18 get the custom context factory except on the excluded model; both
        // branches request ES 2.
        if (Build.VERSION.SDK_INT > 18 && !samsungGalaxyFix) {
            setEGLContextClientVersion(2)
            setEGLContextFactory(ContextFactory())
        } else {
            setEGLContextClientVersion(2)
        }
        renderer.onRenderPaused.add(onPausedRender)
        renderer.onSurfaceCreated.add(onGlSurfaceCreatedHandler)
        // RGBA8 with a stencil of 1 and depth 16 on one model, 0 elsewhere. This must come before
        // setRenderer, which GLSurfaceView enforces. If it throws, the error is reported and
        // construction continues.
        try {
            if (Build.MODEL == "Impress Cube") {
                super.setEGLConfigChooser(8, 8, 8, 8, 16, 1)
            } else {
                super.setEGLConfigChooser(8, 8, 8, 8, 0, 1)
            }
        } catch (e: Exception) {
            CloudTiming.reportError(e)
        }

        setRenderer(renderer)
        renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        if (CloudTiming.isPreserveEglContext) {
            setPreserveEGLContextOnPause(true)
        }

        simpleGestureDetector = GestureDetectorCompat(context, SimpleGestureListener(this))
        scaleGestureDetector = ScaleGestureDetector(context, ScaleGestureListener(this))

        //if it is at least Android kitkat
        if (Build.VERSION.SDK_INT >= 19 && !Platform.isQuickScaleAllowed) {
            scaleGestureDetector.setQuickScaleEnabled(false)
        }
    }

    /**
     * The GL thread controller is disposed first, then the subclass hook runs, listeners are
     * detached and the renderer is disposed last.
     */
    fun dispose() {
        if (isSurfaceCreated) {
            renderer.getThreadController().dispose(true)
        }
        doDispose()
        renderer.onRenderPaused.remove(onPausedRender)
        renderer.onSurfaceCreated.remove(onGlSurfaceCreatedHandler)
        renderer.dispose()
    }

    protected open fun doDispose() {}

    /**
     * Called when the GL surface is created.
     */
    protected abstract fun doGlSurfaceCreated()

    protected val stage: Stage
        get() = renderer.stage as Stage

    val threadController: AbstractGLThreadController
        get() = renderer.getThreadController() as AbstractGLThreadController

    fun isPaused(): Boolean {
        return isPaused
    }

    fun onAppActivityResume() {
        CloudTiming.log("AppGlSurface.onAppActivityResume()")
    }

    /**
     * isPaused is always set, but the GL thread is paused only when the surface is not being kept.
     */
    override fun onPause() {
        isPaused = true
        if (!CloudTiming.isKeepSurfaceOnPause) {
            super.onPause()
        }
    }

    override fun onResume() {
        if (isPaused) {
            isPaused = false
        }
        if (CloudTiming.isKeepSurfaceOnPause && !isSuperPause) {
            return
        }
        super.onResume()
        isSuperPause = false
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        UserActivity.get().onTouch()
        val now = System.currentTimeMillis()
        // The copy is needed because the queued block runs later on the GL thread, after the
        // original event may have been recycled. The copy is recycled on both paths of the block.
        val motionEvent = MotionEvent.obtain(e)
        val glEvent = GlTouchEvent(motionEvent, now)
        currentGlEvent = glEvent
        queueEvent {
            // the stage may not exist yet
            if (renderer.stage == null) {
                motionEvent.recycle()
                return@queueEvent
            }
            stage.processTouch(glEvent, now)
            val event = glEvent.nativeEvent() as MotionEvent
            event.recycle()
        }
        // The detectors, the hook and the onGlTouch listeners all get the original event, not the
        // copy; onGlTouch gets a fresh wrapper with a new timestamp.
        simpleGestureDetector.onTouchEvent(e)
        scaleGestureDetector.onTouchEvent(e)
        val result = doTouchEvent(e)
        onGlTouch.dispatch(GlTouchEvent(e, System.currentTimeMillis()))
        return result
    }

    /**
     * By default every touch is reported as handled.
     */
    protected open fun doTouchEvent(event: MotionEvent): Boolean {
        return true
    }
}
