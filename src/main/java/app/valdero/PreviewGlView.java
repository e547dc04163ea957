package app.valdero;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import yo.lib.gl.stage.YoGLSurfaceView;

/**
 * The editor's GL view behind the photo: the renderer's stage shows the sky. GLSurfaceView's
 * surface and thread calls go to the renderer, which drives its own GL thread here (the GPU
 * stand-in).
 */
public class PreviewGlView extends YoGLSurfaceView {
    public PreviewGlView(Context context) {
        super(context);
    }

    @Override
    protected void doGlSurfaceCreated() {
    }

    /**
     * Touches go on to the screen over it (the swipe, the handle, the crop frame).
     */
    @Override
    protected boolean doTouchEvent(MotionEvent event) {
        return false;
    }

    public void release() {
        dispose();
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
    public void requestRender() {
        renderer.requestRender();
    }

    @Override
    public void setRenderMode(int renderMode) {
        renderer.setRenderMode(renderMode);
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
