package app.valdero;

import android.content.Context;
import android.view.MotionEvent;

import yo.lib.gl.stage.RendererGlView;

/**
 * The editor's GL view behind the photo: the renderer's stage shows the sky.
 */
public class PreviewGlView extends RendererGlView {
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
}
