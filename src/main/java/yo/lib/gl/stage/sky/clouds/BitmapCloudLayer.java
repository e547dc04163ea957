/*
 * Computes a wrapping scroll offset for a tiled cloud texture from wall-clock time. The setters
 * store size, texture size and speed, and call update only when a value changes. update turns
 * speed into a period per axis and rebases the stored offset so the scroll position does not jump.
 * It then calls updateConstantVector, which writes the fractional position into the two-float
 * vector returned by getConstantVector. When the layer is at least as wide as it is tall, the
 * texture axes and vector components are swapped.
 */
package yo.lib.gl.stage.sky.clouds;

import kit.core.CloudTiming;
import kit.core.display.Size;

import rs.lib.mp.display.FloatPoint;

public class BitmapCloudLayer {
    /**
     * Only elements 0 and 1 are written; elements 2 and 3 stay 0.
     */
    private float[] myConstantVector = new float[]{0, 0, 0, 0};

    private int myHeight;
    private FloatPoint myPeriodMs;
    private FloatPoint myPixelPerSecond = new FloatPoint(0, 0);
    private Size myTextureSize;
    private int myWidth;
    private float myXPeriodMs;
    private float myYPeriodMs;
    private double myOffsetX = 0;
    private double myOffsetY = 0;

    public BitmapCloudLayer() {
        myPeriodMs = new FloatPoint(0, 0);
    }

    private void update() {
        if (myTextureSize == null) {
            return;
        }
        float pixelVx = myPixelPerSecond.x;
        float pixelVy = myPixelPerSecond.y;
        boolean isHorizontal = myWidth >= myHeight;
        int textureWidth = (int) (isHorizontal ? myTextureSize.y : myTextureSize.x);
        int textureHeight = (int) (isHorizontal ? myTextureSize.x : myTextureSize.y);
        // The period is the time to scroll one texture length: 512 px at 64 px/s gives 8000 ms.
        // Zero speed gives 0, which holds that axis still.
        myXPeriodMs = (pixelVx == 0) ? 0 : textureWidth / pixelVx * 1000;
        myYPeriodMs = (pixelVy == 0) ? 0 : textureHeight / pixelVy * 1000;
        long time = (long) ((double) System.currentTimeMillis() / CloudTiming.timeScale);
        double newOffsetX = (myPeriodMs.x == 0 ? 0 : time / (double) myPeriodMs.x) + myOffsetX;
        double newOffsetY = (myPeriodMs.y == 0 ? 0 : time / (double) myPeriodMs.y) + myOffsetY;
        // Rebase: the phase at this time with the old period is time/old + offset. Subtracting
        // time/new keeps time/new + offset equal to that phase, so a speed change leaves the
        // clouds in place.
        double ox = newOffsetX - (myXPeriodMs == 0 ? 0 : time / (double) myXPeriodMs);
        double oy = newOffsetY - (myYPeriodMs == 0 ? 0 : time / (double) myYPeriodMs);
        myOffsetX = ox;
        myOffsetY = oy;
        myPeriodMs = new FloatPoint(myXPeriodMs, myYPeriodMs);
        updateConstantVector(time);
    }

    public float[] getConstantVector() {
        return myConstantVector;
    }

    public void setPixelPerSecond(float vx, float vy) {
        if (myPixelPerSecond.x == vx && myPixelPerSecond.y == vy) return;
        myPixelPerSecond.x = vx;
        myPixelPerSecond.y = vy;
        update();
    }

    public void setSize(int width, int height) {
        if (myWidth == width && myHeight == height) return;
        myWidth = width;
        myHeight = height;
        update();
    }

    public void setTextureSize(Size size) {
        setTextureSize((int) size.x, (int) size.y);
    }

    public void setTextureSize(int width, int height) {
        // The first call only stores the size; update waits for a later setter.
        if (myTextureSize == null) {
            myTextureSize = new Size(width, height);
            return;
        }
        myTextureSize.x = width;
        myTextureSize.y = height;
        update();
    }

    public void updateConstantVector(long time) {
        boolean isHorizontal = myWidth >= myHeight;
        double newOffsetX = (myPeriodMs.x == 0 ? 0 : time / (double) myPeriodMs.x) + myOffsetX;
        double newOffsetY = (myPeriodMs.y == 0 ? 0 : time / (double) myPeriodMs.y) + myOffsetY;
        // Keeps only the fractional part, so the offset wraps within 0..1; for example, 3.25
        // becomes 0.25.
        double ox = newOffsetX - Math.floor(newOffsetX);
        double oy = newOffsetY - Math.floor(newOffsetY);
        float offsetX = (float) ox;
        float offsetY = (float) oy;
        myConstantVector[0] = isHorizontal ? -offsetY : -offsetX;
        myConstantVector[1] = isHorizontal ? offsetX : offsetY;
    }
}
