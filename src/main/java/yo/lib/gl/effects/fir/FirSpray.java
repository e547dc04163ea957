package yo.lib.gl.effects.fir;

import java.util.ArrayList;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

/**
 * One spray (branch) of a fir, which Fir swings by setRotation (degrees from its rest angle).
 * Its children named "snow..." show only when the fir is snowy, tinted as snow.
 */
public class FirSpray {
    public float speed = 1;
    public float amplitude;
    public double phase = Math.random() * 2 * Math.PI;
    private final DisplayObject dob;
    private final float baseRotation;
    private final ArrayList<DisplayObject> snows = new ArrayList<>();

    public FirSpray(Fir fir, DisplayObject dob, boolean isSnow) {
        this.dob = dob;
        baseRotation = dob.getRotation();
        if (dob instanceof DisplayObjectContainer) {
            for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) {
                if (child.name != null && child.name.startsWith("snow")) {
                    child.setVisible(isSnow);
                    snows.add(child);
                }
            }
        }
    }

    public void setRotation(float degrees) {
        dob.setRotation(baseRotation + (float) Math.toRadians(degrees));
    }

    /**
     * A stopped spray rests at its own angle.
     */
    public void setPlay(boolean play) {
        if (!play) setRotation(0);
    }

    public void updateLight(float[] firColor, float[] snowColor, float[] garlandColor, boolean isNight) {
        if (snows.isEmpty()) {
            dob.setColorTransform(firColor);
            return;
        }
        for (DisplayObject child : ((DisplayObjectContainer) dob).getChildren()) {
            child.setColorTransform(snows.contains(child) ? snowColor : firColor);
        }
    }

    public void dispose() {
        setRotation(0);
    }
}
