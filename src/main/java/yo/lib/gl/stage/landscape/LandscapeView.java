package yo.lib.gl.stage.landscape;

import kit.base.render.ScreenTexture;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.lib.gl.stage.sky.ClassicSkyPart;
import yo.lib.gl.stage.sky.model.SkyModel;

/**
 * One view of a landscape: its display object holds the sky and the land. It takes the size of
 * the landscape's viewport, scales the land to cover it (bottom aligned, panned by the x pan ratio
 * where the land is wider) and answers parallax: an object at distance d shifts by
 * rotation * landParallaxRadius * focalLength * (1 - distanceToLand / d), so the land plane stays
 * and farther objects move more.
 */
public class LandscapeView extends LandscapePart {
    public LandPart land;
    protected ClassicSkyPart skyPart;
    protected FloatPoint tempPoint = new FloatPoint();
    public final Signal<Event> onResize = new Signal<>();
    private final LandscapeViewInfo info;
    private final FloatPoint shift = new FloatPoint();
    private SkyLine skyLine;
    private ScreenTexture screenTexture;
    private float vectorScale = 1;
    private float width;
    private float height;
    private float parallaxDistanceToLand = 200;
    private float parallaxFocalLength = 1;
    private float rotationX;
    private float rotationY;
    private float landRadiusX = 50;
    private float landRadiusY = 50;
    private float xPanRatio = 0.5f;
    private boolean ownParallaxAnimation;
    private boolean readyToTransform = true;

    public LandscapeView(Landscape landscape) {
        this(landscape, new LandscapeViewInfo(landscape.info, landscape.info.getManifest().getDefaultView()));
    }

    public LandscapeView(Landscape landscape, LandscapeViewInfo info) {
        super("view");
        this.info = info;
        setLandscape(landscape);
    }

    @Override
    protected DisplayObject doCreateDob() {
        DisplayObjectContainer c = new DisplayObjectContainer();
        c.name = name;
        return c;
    }

    @Override
    public LandscapeView getView() {
        return this;
    }

    public LandscapeViewInfo getInfo() {
        return info;
    }

    public boolean wantSky() {
        return info.manifest.wantSky();
    }

    public void addSkyPart(ClassicSkyPart part) {
        skyPart = part;
        add(part);
    }

    /**
     * The model of the view's sky; null without a sky or before it starts.
     */
    public SkyModel getSkyModel() {
        return skyPart == null || skyPart.getSkyView() == null ? null : skyPart.getSkyView().getModel();
    }

    /**
     * Adds the land and, over a sky, the sun glow above it (hidden where the land covers the sun).
     */
    public void addLandPart(LandPart land) {
        this.land = land;
        add(land);
        if (skyPart != null) {
            add(new SunGlowBoxPart());
        }
    }

    public SkyLine getSkyLine() {
        return skyLine;
    }

    public void setSkyLine(SkyLine skyLine) {
        this.skyLine = skyLine;
    }

    @Override
    public float getVectorScale() {
        return vectorScale;
    }

    public void setVectorScale(float vectorScale) {
        this.vectorScale = vectorScale;
    }

    /**
     * Pixels of pseudo-z per metre of distance (a vector unit is a metre).
     */
    public float getPixelsPerMeter() {
        return vectorScale;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setSize(float width, float height) {
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        if (screenTexture != null) {
            screenTexture.resize((int) (width * getRenderedTextureScale()), (int) (height * getRenderedTextureScale()));
        }
        onResize.dispatch(null);
    }

    public void setParallaxDistanceToLand(float value) {
        parallaxDistanceToLand = value;
    }

    public void setParallaxFocalLength(float value) {
        parallaxFocalLength = value;
    }

    public void setLandParallaxRadiusVector(float x, float y) {
        landRadiusX = x;
        landRadiusY = y;
    }

    public boolean isOwnParallaxAnimation() {
        return ownParallaxAnimation;
    }

    public void setOwnParallaxAnimation(boolean value) {
        ownParallaxAnimation = value;
    }

    public void setReadyToTransform(boolean value) {
        readyToTransform = value;
    }

    /**
     * The device tilt (or the view's own animation), each axis -1..1.
     */
    public void setParallaxRotation(float x, float y) {
        if (rotationX == x && rotationY == y) {
            return;
        }
        rotationX = x;
        rotationY = y;
        reflectTransform();
    }

    public float getParallaxRotationX() {
        return rotationX;
    }

    public float getParallaxRotationY() {
        return rotationY;
    }

    /**
     * Where the land is panned, 0 (its left edge) to 1 (its right edge), from the home screen
     * offset.
     */
    public void setXPanRatio(float value) {
        if (xPanRatio == value) {
            return;
        }
        xPanRatio = value;
        layoutLand();
        reflectTransform();
    }

    public FloatPoint projectShiftAtDistance(float distance) {
        float k = parallaxFocalLength * (1 - parallaxDistanceToLand / distance);
        shift.x = rotationX * landRadiusX * k;
        shift.y = rotationY * landRadiusY * k;
        return shift;
    }

    private void reflectTransform() {
        if (!isAttached || !readyToTransform) {
            return;
        }
        reflectTreeParallax(this);
        doReflectTransform();
    }

    private static void reflectTreeParallax(LandscapePart part) {
        part.reflectParallax();
        for (LandscapePart child : part.getChildren()) {
            reflectTreeParallax(child);
        }
    }

    /**
     * The global y of the land's sky horizon.
     */
    public float getGlobalHorizonLevel() {
        if (land == null || land.dob == null) {
            return height;
        }
        tempPoint.x = 0;
        tempPoint.y = land.getSkyHorizonLevel();
        return land.dob.localToGlobal(tempPoint, tempPoint).y;
    }

    /**
     * How much of a shiner (the sun, the moon) of the radius at the global point is seen above
     * the land, 0..1.
     */
    public float findShinerOcclusion(float x, float y, float radius) {
        return doFindShinerOcclusion(x, y, radius);
    }

    @Override
    protected void doLayout() {
        float w = landscape.getViewportWidth();
        float h = landscape.getViewportHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        setSize(w, h);
        layoutLand();
        layoutSky();
        reflectTransform();
    }

    /**
     * The sky spans the view's width, down to the land's horizon (in the sky's scale).
     */
    private void layoutSky() {
        SkyModel model = getSkyModel();
        if (model == null) {
            return;
        }
        float scale = model.getScale();
        model.setLocation(0, 0);
        model.setSize(width / scale, getGlobalHorizonLevel() / scale);
        model.setSunAzimuthWidth(width / scale);
    }

    private void layoutLand() {
        if (land == null || land.dob == null) {
            return;
        }
        float lw = land.getWidth();
        float lh = land.getHeight();
        float scale = lw > 0 && lh > 0 ? Math.max(width / lw, height / lh) : 1;
        land.setLayout((width - lw * scale) * xPanRatio, height - lh * scale, scale);
    }

    protected void doReflectTransform() {
    }

    protected float doFindShinerOcclusion(float x, float y, float radius) {
        float horizon = getGlobalHorizonLevel();
        if (skyLine != null && land != null && land.dob != null) {
            tempPoint.x = x;
            tempPoint.y = y;
            land.dob.globalToLocal(tempPoint, tempPoint);
            float vs = getVectorScale();
            tempPoint.y = skyLine.getY(tempPoint.x / vs) * vs;
            horizon = land.dob.localToGlobal(tempPoint, tempPoint).y;
        }
        if (radius <= 0) {
            return y < horizon ? 1 : 0;
        }
        return Math.max(0, Math.min(1, (horizon - (y - radius)) / (2 * radius)));
    }

    protected float doGetLandPointAlpha(float globalX, float globalY) {
        return 1;
    }

    /**
     * The texture that a view rendered to texture is drawn into (the view's size times its
     * rendered texture scale, made on first request and resized with the view), else null.
     */
    public ScreenTexture getScreenTextureObject() {
        if (screenTexture == null && isRenderedToTexture()) {
            float scale = getRenderedTextureScale();
            screenTexture = new ScreenTexture(getRenderer().getGlContext(), (int) (width * scale), (int) (height * scale));
        }
        return screenTexture;
    }

    @Override
    protected void doDispose() {
        if (screenTexture != null) {
            screenTexture.dispose();
            screenTexture = null;
        }
    }
}
