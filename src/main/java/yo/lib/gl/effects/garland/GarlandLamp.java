/*
 * Drives one garland lamp's blinking. The constructor sets up the lamp: it tints any child named
 * "glow" white at the host's glow alpha, and it starts the lamp fully off with a random phase.
 * Each tick() call then reads the host Garland's time, period, offPhase and maxBulbAlpha. It turns
 * them into a colour intensity on a triangle wave that runs 1 to 0 to 1 over one period. Lamps
 * start at different random phases, so they fade at different moments.
 */
package yo.lib.gl.effects.garland;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.color.ColorTransformUtils;

public class GarlandLamp {

    public GarlandLamp(Garland host, DisplayObject dob, int color) {
        myHost = host;
        myDob = dob;
        myColor = color;

        if (dob instanceof DisplayObjectContainer) {
            DisplayObjectContainer c = (DisplayObjectContainer)dob;
            c.setInteractive(false);
            myBulb = c.getChildByNameOrNull("bulb");
            myGlow = c.getChildByNameOrNull("glow");
            if (myGlow != null) {
                float[] ct = myGlow.requestColorTransform();
                ColorTransformUtils.setColor(ct, 0xffffff, myHost.glowAlpha);
                myGlow.applyColorTransform();
            }
        }

        if (dob instanceof ImageObject) {
            ImageObject image = (ImageObject)dob;
            image.setFiltering(1);
        }

        // Intensity 0 here, so the lamp is fully off until its first tick.
        float[] ct = myDob.requestColorTransform();
        ColorTransformUtils.setColor(ct, myColor, 0);
        myDob.applyColorTransform();

        // The random offset in [0, 1) moves this lamp's place in the shared period.
        startPhase = (float)Math.random();
    }

    public void setScale(float scale) {
        myDob.setScaleX(scale);
        myDob.setScaleY(scale);
    }

    public void tick() {

        // skip frames until the accumulated frame fraction reaches a whole frame
        if (!Float.isNaN(myFrameThrottle)) {
            myFrameThrottle += myHost.frameFraction;
            if (myFrameThrottle < 1) return;
        }
        myFrameThrottle = 0;

        // For example, time 3750 with period 15000 and startPhase 0.5 gives x = 0.75, and then y =
        // 0.5.
        double x = ((double)myHost.time / (double)myHost.period + startPhase) % 1;
        // create intensity in [0...1]
        float y = (float)Math.abs(2 * x - 1);
        // At time zero every lamp shows full intensity, whatever its phase.
        if (myHost.time == 0)
            y = 1;
        float v = 0;
        // Below offPhase the lamp stays dark. Above it, y is rescaled linearly: with offPhase 0.9
        // and y = 0.95, v = maxBulbAlpha * 0.05 / 0.1, which is half of maxBulbAlpha.
        if (y < myHost.offPhase){
            v = 0;
        } else {
            v = myHost.maxBulbAlpha * (y - myHost.offPhase) / (1 - myHost.offPhase);
        }

        float[] ct = myDob.requestColorTransform();
        ColorTransformUtils.setColor(ct, myColor, v);
        myDob.applyColorTransform();
    }

    private Garland myHost;
    private DisplayObject myDob;
    private DisplayObject myBulb, myGlow;
    public float startPhase = 0;
    private int myColor = 0xffffff;
    private float myFrameThrottle = Float.NaN;
    private float[] colorTransform = ColorTransformUtils.create();
}
