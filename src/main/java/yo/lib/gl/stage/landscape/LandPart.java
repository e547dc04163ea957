package yo.lib.gl.stage.landscape;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.FloatRect;

/**
 * The land of a view: a container of the landscape content (parts add to it), laid out by the
 * view (scale and place) and shifted by parallax on top of that. Its size is what its content
 * covers from its origin (as set by its season content, else as its children now cover), in its
 * own pixels (vector units times the vector scale).
 */
public class LandPart extends LandscapePart {
    private float layoutX;
    private float layoutY;
    private float scale = 1;
    private float contentWidth = Float.NaN;
    private float contentHeight = Float.NaN;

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
        if (!Float.isNaN(contentWidth)) {
            return contentWidth;
        }
        FloatRect b = dob == null ? null : dob.getLocalBounds();
        return b == null ? 0 : b.getX() + b.getWidth();
    }

    public float getHeight() {
        if (!Float.isNaN(contentHeight)) {
            return contentHeight;
        }
        FloatRect b = dob == null ? null : dob.getLocalBounds();
        return b == null ? 0 : b.getY() + b.getHeight();
    }

    /**
     * The land's size from its (season) content, so that what moves in it later counts not.
     */
    public void setContentSize(float width, float height) {
        contentWidth = width;
        contentHeight = height;
    }

    public float getScale() {
        return scale;
    }

    /**
     * The y of the horizon in land pixels: the top of the view's skyline, else the bottom of the
     * land (the sky then reaches down behind all of it).
     */
    public float getSkyHorizonLevel() {
        SkyLine skyLine = getView().getSkyLine();
        return skyLine == null ? getHeight() : skyLine.getTop() * getVectorScale();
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
