/*
 * Lets the user choose a crop rectangle over the photo and applies it. attach adds a FrameView
 * beneath the container's other children, and setPhoto resets the frame to the whole photo and
 * enables dragging. FrameView fits the picture into itself, maps the frame to view coordinates for
 * drawing and hit tests, and turns drags back into frame units through the inverse matrix.
 * applyCrop then cuts photo, mask and picture to the rounded frame, shifts the horizon level,
 * marks the data as needing a backup and resets the frame to the new whole image.
 */
package valdero.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import yo.app.R;
import yo.lib.gl.stage.landscape.LandscapeViewManifest;
import yo.valdero.core.PhotoData;

/**
 * Pan and crop: shows the picture of the photo in the crop container with a frame (the part to
 * keep, in photo pixels). A drag near an edge of the frame moves that edge, a drag inside it
 * moves the frame; outside the frame is dimmed while the overlay is visible. applyCrop cuts the
 * photo and mask of the photo data to the frame and moves the horizon level with them.
 */
public class CropController {
    /**
     * The smallest width or height, in frame units, that dragging an edge can leave.
     */
    private static final float MIN_SIZE = 16;
    private final PreviewFragment fragment;
    private final RectF frame = new RectF();
    private ViewGroup container;
    private FrameView view;
    private PhotoData data;
    private Bitmap picture;
    private boolean enabled;
    private boolean editable;
    private boolean overlayVisible;
    private boolean cropped;

    public CropController(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    public void attach(ViewGroup container) {
        this.container = container;
        view = new FrameView(container.getContext());
        // Index 0 puts the frame view beneath the container's other children.
        container.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Whether the frame takes drags; a photo set enables it.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setOverlayVisible(boolean visible) {
        overlayVisible = visible;
        view.invalidate();
    }

    public int getMenuResId() {
        return R.menu.sky_eraser_accept;
    }

    public void setPhoto(PhotoData data, Bitmap picture) {
        this.data = data;
        this.picture = picture;
        frame.set(0, 0, data.photo.getWidth(), data.photo.getHeight());
        enabled = true;
        view.invalidate();
    }

    private boolean isWhole() {
        return frame.equals(new RectF(0, 0, data.photo.getWidth(), data.photo.getHeight()));
    }

    public boolean hasChanges() {
        // Stays true after a crop, even though the reset frame is whole again.
        return cropped || data != null && !isWhole();
    }

    /**
     * Cuts the photo, mask and picture to the frame.
     */
    public void applyCrop() {
        if (data == null || isWhole()) {
            return;
        }
        Rect r = new Rect();
        // Rounded to whole pixels for createBitmap; the mask and picture are cut with the same
        // rectangle as the photo.
        frame.round(r);
        data.photo = cut(data.photo, r);
        data.mask = cut(data.mask, r);
        picture = cut(picture, r);
        LandscapeViewManifest manifest = data.landscapeInfo.getManifest().getDefaultView();
        if (manifest.isHorizonLevelSet()) {
            // The horizon level is counted in photo pixels times data.scale, so the removed top
            // rows are scaled the same way; top 100 at scale 2 lowers the level by 200, but never
            // below 0.
            manifest.setHorizonLevel(Math.max(0, manifest.getHorizonLevel() - Math.round(r.top * data.scale)));
        }
        data.requiresBackup = true;
        cropped = true;
        // The frame now covers all of the cut image, so isWhole is true again.
        frame.set(0, 0, r.width(), r.height());
        view.invalidate();
    }

    private static Bitmap cut(Bitmap bitmap, Rect r) {
        Bitmap result = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        // The source is recycled here, so callers must replace their reference with the result.
        bitmap.recycle();
        return result;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        view.requestLayout();
    }

    public void onDestroyView() {
        container.removeView(view);
    }

    public void release() {
        if (picture != null) {
            picture.recycle();
            picture = null;
        }
    }

    private class FrameView extends View {
        private final Paint paint = new Paint();
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        /**
         * How close to an edge, 24 dp in pixels, a press must land to grab that edge.
         */
        private final float slop = 24 * getResources().getDisplayMetrics().density;
        // the edges that a drag moves: left, top, right, bottom; or the whole frame
        private final boolean[] edges = new boolean[4];
        private boolean moving;
        private float lastX;
        private float lastY;

        FrameView(Context context) {
            super(context);
        }

        private RectF viewFrame() {
            // Recomputed on every call so it follows the view's current size; CENTER fits the
            // whole picture, keeps its aspect and centres it.
            matrix.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
            RectF f = new RectF(frame);
            matrix.mapRect(f);
            return f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (picture == null) {
                return;
            }
            RectF f = viewFrame();
            canvas.drawBitmap(picture, matrix, null);
            // Four bands dim everything above, below, left and right of the frame.
            if (overlayVisible) {
                paint.setColor(0x99000000);
                canvas.drawRect(0, 0, getWidth(), f.top, paint);
                canvas.drawRect(0, f.bottom, getWidth(), getHeight(), paint);
                canvas.drawRect(0, f.top, f.left, f.bottom, paint);
                canvas.drawRect(f.right, f.top, getWidth(), f.bottom, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (!enabled || !editable || picture == null) {
                // Returning false on the down event means this view gets no later events of that
                // gesture.
                return false;
            }
            float x = e.getX();
            float y = e.getY();
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                RectF f = viewFrame();
                // A press within slop of an edge grabs it; near a corner two edges are grabbed at
                // once.
                edges[0] = Math.abs(x - f.left) < slop;
                edges[1] = Math.abs(y - f.top) < slop;
                edges[2] = Math.abs(x - f.right) < slop;
                edges[3] = Math.abs(y - f.bottom) < slop;
                // Only a press inside the frame and away from every edge moves the whole frame; a
                // press elsewhere moves nothing.
                moving = !edges[0] && !edges[1] && !edges[2] && !edges[3] && f.contains(x, y);
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float[] d = {x - lastX, y - lastY};
                // mapVectors ignores translation, so only the scale is undone: at a view scale of
                // 0.5, a 10-pixel drag moves the frame 20 units.
                inverse.mapVectors(d);
                move(d[0], d[1]);
                // Every move event marks the step modified, even one that leaves the frame
                // unchanged.
                fragment.setModified(true);
                invalidate();
            }
            // Kept after every event, so the next move's delta is measured from here.
            lastX = x;
            lastY = y;
            return true;
        }

        private void move(float dx, float dy) {
            float w = picture.getWidth();
            float h = picture.getHeight();
            if (moving) {
                // Clamped so the whole frame stays inside the picture: with left at 10, a drag of
                // -30 moves it only 10.
                dx = Math.max(-frame.left, Math.min(w - frame.right, dx));
                dy = Math.max(-frame.top, Math.min(h - frame.bottom, dy));
                frame.offset(dx, dy);
                return;
            }
            // Each grabbed edge stays inside the picture and at least MIN_SIZE from its opposite
            // edge.
            if (edges[0]) frame.left = Math.max(0, Math.min(frame.right - MIN_SIZE, frame.left + dx));
            if (edges[1]) frame.top = Math.max(0, Math.min(frame.bottom - MIN_SIZE, frame.top + dy));
            if (edges[2]) frame.right = Math.min(w, Math.max(frame.left + MIN_SIZE, frame.right + dx));
            if (edges[3]) frame.bottom = Math.min(h, Math.max(frame.top + MIN_SIZE, frame.bottom + dy));
        }
    }
}
