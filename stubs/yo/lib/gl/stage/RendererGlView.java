package yo.lib.gl.stage;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * Stands in for GLSurfaceView's own surface and GL thread, which Robolectric lacks: a GL view's
 * surface, render and queue calls go to its renderer (the GL stand-in, GlRenderer), which runs the
 * GL thread and calls onSurfaceCreated / onSurfaceChanged / onDrawFrame there.
 */
public abstract class RendererGlView extends YoGLSurfaceView {
    protected RendererGlView(Context context) {
        super(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        renderer.surfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        renderer.surfaceChanged(w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderer.surfaceDestroyed();
    }

    @Override
    public void requestRender() {
        renderer.requestRender();
    }

    @Override
    public void setRenderMode(int renderMode) {
        renderer.setRenderMode(renderMode);
    }

    @Override
    public int getRenderMode() {
        return renderer.getRenderMode();
    }

    @Override
    public void queueEvent(Runnable r) {
        renderer.queueEvent(r);
    }

    @Override
    public void onPause() {
        super.onPause();
        renderer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        renderer.onResume();
    }
}
