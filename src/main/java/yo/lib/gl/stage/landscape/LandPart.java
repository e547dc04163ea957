package yo.lib.gl.stage.landscape;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.FloatRect;

/**
 * The land of a view: a container of the landscape content (parts add to it), laid out by the
 * view (scale and place) and shifted by parallax on top of that. Its size is what its content
 * covers from its origin, in its own pixels (vector units times the vector scale).
 */
public class LandPart extends LandscapePart {
    private float layoutX;
    private float layoutY;
    private float scale = 1;

    public LandPart(String name) {
        super(name);
    }

    @Override
    protected DisplayObject doCreateDob() {
        DisplayObjectContainer c = new DisplayObjectContainer();
        c.name = name;
        return c;
    }

    public float getWidth() {
        FloatRect b = dob == null ? null : dob.getLocalBounds();
        return b == null ? 0 : b.getX() + b.getWidth();
    }

    public float getHeight() {
        FloatRect b = dob == null ? null : dob.getLocalBounds();
        return b == null ? 0 : b.getY() + b.getHeight();
    }

    public float getScale() {
        return scale;
    }

    /**
     * The y of the horizon in land pixels: the top of the view's skyline, else the top of the
     * land.
     */
    public float getSkyHorizonLevel() {
        SkyLine skyLine = getView().getSkyLine();
        return skyLine == null ? 0 : skyLine.getTop() * getVectorScale();
    }

    /**
     * Places the land (by the view's layout).
     */
    public void setLayout(float x, float y, float scale) {
        layoutX = x;
        layoutY = y;
        this.scale = scale;
        if (dob == null) {
            return;
        }
        dob.setScaleX(scale);
        dob.setScaleY(scale);
        dob.setX(x);
        dob.setY(y);
        reflectParallax();
    }

    @Override
    protected void doReflectParallax() {
        FloatPoint p = getView().projectShiftAtDistance(getParallaxDistance());
        dob.setX(layoutX + p.x);
        dob.setY(layoutY + p.y);
    }
}
