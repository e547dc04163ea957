package rs.lib.mp.texture;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rs.lib.mp.android.pixi.PixiRenderer;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.engine.Engine;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.GlStage;
import rs.lib.mp.pixi.MatrixUtil;
import rs.lib.mp.thread.ThreadController;
import rs.lib.thread.AbstractGLThreadController;

/**
 * Stand-in for the GL renderer and for the GL surface and thread that Robolectric lacks.
 * <p>
 * The renderer owns its GL thread: a Looper thread with an AbstractGLThreadController. A GL view
 * drives it with the calls an Android GLSurfaceView would get ({@link #surfaceCreated()},
 * {@link #surfaceChanged(int, int)}, {@link #surfaceDestroyed()}, {@link #requestRender()},
 * {@link #setRenderMode(int)}, {@link #onPause()}, {@link #onResume()},
 * {@link #queueEvent(Runnable)}); it then calls onSurfaceCreated / onSurfaceChanged / onDrawFrame
 * on that thread: continuously about 30 times a second, or once per requestRender when dirty.
 * A frame runs the Engine's animators, validates the stage and ticks the texture manager; drawing
 * is a no-op (no shader is compiled, no RenderObject drawn). Tests wait for the GL thread with
 * {@code shadowOf(renderer.getLooper()).idle()}.
 */
public abstract class GlRenderer extends PixiRenderer implements GLSurfaceView.Renderer {
    private static final long FRAME_MS = 33;

    public final Signal<Event> onSurfaceCreated = new Signal<>();
    public final Signal<Event> onRenderPaused = new Signal<>();
    public final ThreadController.Queue renderQueue;
    public float[] contextTransform;
    public float[] contextColorTransform;
    private final HandlerThread thread;
    private final Handler handler;
    private final GlThreadController threadController;
    private final Runnable frame = this::frame;
    private float[] projectionMatrix = MatrixUtil.createIdentity();
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean surface;
    private boolean paused;
    private boolean framePosted;
    private int frameCount;

    protected GlRenderer(String name) {
        super(name);
        thread = new HandlerThread("GL " + name);
        thread.start();
        handler = new Handler(thread.getLooper());
        threadController = new GlThreadController(thread.getLooper());
        renderQueue = threadController.getQueue();
    }

    @Override
    public ThreadController getThreadController() {
        return threadController;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    public int getGlesVersion() {
        return 2;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Frames drawn so far.
     */
    public int getFrameCount() {
        return frameCount;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public void setProjectionMatrix(float[] projectionMatrix) {
        this.projectionMatrix = projectionMatrix;
    }

    /**
     * Draws the object's subtree now (nothing here).
     */
    public void renderDob(DisplayObject dob) {
    }

    public void flushBatch() {
    }

    // GLSurfaceView.Renderer, called on the GL thread

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (stage == null) {
            stage = new GlStage(this);
        }
        initialized = true;
        onSurfaceCreated.dispatch(null);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        stage.setPixelSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Engine.getInstance().getAnimator().update();
        stage.validate();
        getGlContext().tick();
        frameCount++;
    }

    // the GL surface and thread, driven by the GL view

    public void surfaceCreated() {
        handler.post(() -> {
            surface = true;
            onSurfaceCreated(null, null);
        });
    }

    public void surfaceChanged(int width, int height) {
        handler.post(() -> {
            onSurfaceChanged(null, width, height);
            requestRender();
        });
    }

    public void surfaceDestroyed() {
        handler.post(() -> {
            surface = false;
            handler.removeCallbacks(frame);
            framePosted = false;
        });
    }

    @Override
    public void requestRender() {
        handler.post(() -> postFrame(0));
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        handler.post(() -> {
            this.renderMode = renderMode;
            postFrame(0);
        });
    }

    public void onPause() {
        handler.post(() -> {
            paused = true;
            handler.removeCallbacks(frame);
            framePosted = false;
            onRenderPaused.dispatch(null);
        });
    }

    public void onResume() {
        handler.post(() -> {
            paused = false;
            postFrame(0);
        });
    }

    public void queueEvent(Runnable r) {
        handler.post(r);
    }

    private void postFrame(long delayMs) {
        if (!surface || paused || framePosted || stage == null) {
            return;
        }
        framePosted = true;
        handler.postDelayed(frame, delayMs);
    }

    private void frame() {
        framePosted = false;
        if (!surface || paused || isDisposed()) {
            return;
        }
        onDrawFrame(null);
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            postFrame(FRAME_MS);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }

    private static final class GlThreadController extends AbstractGLThreadController {
        GlThreadController(Looper looper) {
            super(looper);
        }
    }
}
