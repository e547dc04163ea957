/*
 * Fits a bitmap, whole and centred, into the view's area minus its insets by way of an image
 * matrix. When a horizon listener is set, it also draws a horizontal line with a round handle
 * across the photo and lets a drag move that line. layoutPhoto rebuilds photoMatrix and photoRect
 * whenever the photo, the insets or the view size change. The horizon code maps between photo rows
 * and view rows through that matrix. A touch is clamped in view pixels, mapped back through the
 * inverse matrix into a photo-pixel level, stored, and then reported to the listener.
 */
package yo.valdero.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo fitted (centred, whole) in the view inside its insets. With a horizon listener it
 * also shows the horizon level as a line with a handle that a drag moves (not above the max
 * threshold nor off the photo): the listener hears each move, and with action true the end of
 * the drag. The level is in photo pixels.
 */
public class PreviewPhotoView extends ImageView {
    public interface HorizonLevelListener {
        void onHorizonLevelChanged(float y, boolean action);
    }

    public interface ResizeListener {
        void onResize();
    }

    /**
     * photoMatrix maps photo pixels to view pixels, and photoRect holds the photo's bounds after
     * that mapping. The getters hand out these same objects, so a caller that keeps them sees each
     * later layout.
     */
    private final Matrix photoMatrix = new Matrix();
    private final RectF photoRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap photo;
    private Insets insets = Insets.NONE;
    /**
     * The level is kept in photo pixels, so it stays on the same photo row when the layout
     * changes.
     */
    private float horizonLevel;
    /**
     * A view y, compared with raw touch y. At 0 only photoRect.top limits how high the line can
     * go.
     */
    private int maxHorizonThreshold;
    /**
     * Set by every handled touch and cleared only through setHorizonLevelChanged.
     */
    private boolean changed;
    private HorizonLevelListener horizonLevelListener;
    private ResizeListener resizeListener;

    public PreviewPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without ScaleType.MATRIX, ImageView ignores setImageMatrix and the matrix below would
        // not place the bitmap.
        setScaleType(ScaleType.MATRIX);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        setImageBitmap(photo);
        layoutPhoto();
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
        layoutPhoto();
        if (resizeListener != null) resizeListener.onResize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPhoto();
        if (resizeListener != null) resizeListener.onResize();
    }

    private void layoutPhoto() {
        photoMatrix.reset();
        if (photo != null) {
            // Example: a 1080x1920 view with insets top 100 and bottom 200, showing a 4000x3000
            // photo. The area is 1080 wide by 1620 high. CENTER takes the smaller scale, min(0.27,
            // 0.54) = 0.27, which gives 1080x810. The photo is then centred at 100 + (1620 - 810)
            // / 2 = 505, so photoRect spans y 505 to 1315.
            RectF area = new RectF(insets.left, insets.top, getWidth() - insets.right, getHeight() - insets.bottom);
            photoMatrix.setRectToRect(new RectF(0, 0, photo.getWidth(), photo.getHeight()), area, Matrix.ScaleToFit.CENTER);
            photoRect.set(0, 0, photo.getWidth(), photo.getHeight());
            photoMatrix.mapRect(photoRect);
        }
        // With no photo the reset matrix stays identity and photoRect keeps its last bounds.
        setImageMatrix(photoMatrix);
        invalidate();
    }

    /**
     * Maps photo pixels to view pixels.
     */
    public Matrix getPhotoMatrix() {
        return photoMatrix;
    }

    /**
     * Where the photo is in the view.
     */
    public RectF getPhotoRect() {
        return photoRect;
    }

    public float getHorizonLevel() {
        return horizonLevel;
    }

    public void setHorizonLevel(float level) {
        horizonLevel = level;
        invalidate();
    }

    /**
     * The handle's y in the view.
     */
    public float getThumbVerticalPosition() {
        // Only y matters. Continuing the example, level 1500 maps to 1500 * 0.27 + 505 = 910.
        float[] p = {0, horizonLevel};
        photoMatrix.mapPoints(p);
        return p[1];
    }

    public void setMaxHorizonThreshold(int y) {
        maxHorizonThreshold = y;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setHorizonLevelChanged(boolean changed) {
        this.changed = changed;
    }

    public void setHorizonLevelListener(HorizonLevelListener listener) {
        horizonLevelListener = listener;
        invalidate();
    }

    public void setResizeListener(ResizeListener listener) {
        resizeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (horizonLevelListener == null || photo == null) {
            return super.onTouchEvent(e);
        }
        int action = e.getActionMasked();
        // The lower bound is the larger of the photo top and the threshold, and the bottom edge
        // then caps that. With the photo at 505..1315 and a threshold of 600, a touch at 300
        // becomes 600 and one at 2000 becomes 1315. If the threshold lies below the photo, the
        // bottom edge wins.
        float y = Math.min(Math.max(e.getY(), Math.max(photoRect.top, maxHorizonThreshold)), photoRect.bottom);
        // The inverse takes the clamped view y back to photo pixels, so 910 becomes 1500 again.
        Matrix inverse = new Matrix();
        photoMatrix.invert(inverse);
        float[] p = {0, y};
        inverse.mapPoints(p);
        setHorizonLevel(p[1]);
        changed = true;
        // The listener receives the clamped view y, not the stored photo level. The flag is false
        // for DOWN and MOVE, and true only for UP or CANCEL.
        horizonLevelListener.onHorizonLevelChanged(y, action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        // Every event is consumed, so the drag keeps receiving its moves.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (horizonLevelListener != null && photo != null) {
            float y = getThumbVerticalPosition();
            canvas.drawLine(photoRect.left, y, photoRect.right, y, paint);
            // The handle is a circle of radius 12dp, centred 24dp in from the photo's right edge
            // on the line.
            canvas.drawCircle(photoRect.right - 24 * getResources().getDisplayMetrics().density, y, 12 * getResources().getDisplayMetrics().density, paint);
        }
    }

    /**
     * Only drops the view's hold on the bitmap; nothing is recycled here.
     */
    public void release() {
        photo = null;
        setImageBitmap(null);
    }
}
