package yo.lib.gl.stage.landscape;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.Stage;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.task.Task;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * A node of a landscape's part tree, bound to a display object (dob) of the landscape content.
 * <ul>
 * <li>On attach the dob is {@link #doCreateDob()} (made once, added to the parent's content
 * container), else the child of the parent's content container found by {@link #name} (a path
 * "a/b" goes down the tree). When no such child exists and a second name was given, a new
 * container named {@link #name} is put just before the sibling of that name (at the vector
 * position vectorX, vectorY); it goes away on detach.</li>
 * <li>The content container (where children look for their dobs) is the dob when it is a container
 * and {@link #isAutoContentContainer}, else the parent's.</li>
 * <li>init, attach, detach, play, layout, context changes, special events and dispose go down the
 * tree: init and attach parent first, detach and dispose children first. doStart runs once, before
 * the first attach.</li>
 * <li>Parallax: with a parallax distance set, the dob is shifted by
 * {@link LandscapeView#projectShiftAtDistance} from where it was found.</li>
 * </ul>
 */
public class LandscapePart {
    public String name;
    public LandscapePart parent;
    public Landscape landscape;
    public LandscapeContext context;
    public DisplayObject dob;
    /**
     * A dob made while attaching, removed and disposed on detach.
     */
    public DisplayObject createdDob;
    public boolean isAttached;
    public boolean isStarted;
    public boolean isAutoContentContainer = true;
    public float vectorX;
    public float vectorY;
    private final String beforeName;
    private final ArrayList<LandscapePart> children = new ArrayList<>();
    private DisplayObject ownDob;
    private DisplayObjectContainer contentContainer;
    private float distance = Float.NaN;
    private float parallaxDistance = Float.NaN;
    private float dobX;
    private float dobY;
    private boolean isPlay;
    private boolean isInitialised;
    private boolean isDisposed;
    private boolean isRenderedToTexture;
    private float renderedTextureScale = 1;

    public LandscapePart() {
        this(null, null);
    }

    public LandscapePart(String name) {
        this(name, null);
    }

    public LandscapePart(String name, String beforeName) {
        this.name = name;
        this.beforeName = beforeName;
    }

    public LandscapeContext getContext() {
        return context;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public LandscapeView getView() {
        LandscapePart p = this;
        while (p != null && !(p instanceof LandscapeView)) {
            p = p.parent;
        }
        return (LandscapeView) p;
    }

    public Renderer getRenderer() {
        return landscape.getRenderer();
    }

    public Stage getStage() {
        return landscape.getStage();
    }

    public SoundManager getSoundManager() {
        return context.soundManager;
    }

    public float getVectorScale() {
        return getView().getVectorScale();
    }

    public DisplayObjectContainer getContentContainer() {
        if (contentContainer != null) {
            return contentContainer;
        }
        if (isAutoContentContainer && dob instanceof DisplayObjectContainer) {
            return (DisplayObjectContainer) dob;
        }
        return parent == null ? null : parent.getContentContainer();
    }

    protected void setContentContainer(DisplayObjectContainer contentContainer) {
        this.contentContainer = contentContainer;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getParallaxDistance() {
        return parallaxDistance;
    }

    public void setParallaxDistance(float parallaxDistance) {
        this.parallaxDistance = parallaxDistance;
        if (isAttached) {
            reflectParallax();
        }
    }

    public boolean isRenderedToTexture() {
        return isRenderedToTexture;
    }

    public void setRenderedToTexture(boolean value) {
        isRenderedToTexture = value;
    }

    public float getRenderedTextureScale() {
        return renderedTextureScale;
    }

    public void setRenderedTextureScale(float value) {
        renderedTextureScale = value;
    }

    public boolean isDisposed() {
        return isDisposed;
    }

    public boolean isPlay() {
        return isPlay;
    }

    /**
     * doPlay is told only while attached; a part reads isPlay() when it attaches.
     */
    public void setPlay(boolean play) {
        if (isPlay == play) {
            return;
        }
        isPlay = play;
        if (isAttached) {
            doPlay(play);
        }
        for (LandscapePart child : children.toArray(new LandscapePart[0])) {
            child.setPlay(play);
        }
    }

    public List<LandscapePart> getChildren() {
        return children;
    }

    public void add(LandscapePart part) {
        if (part.parent != null) {
            part.parent.remove(part);
        }
        children.add(part);
        part.parent = this;
        part.setLandscape(landscape);
        if (isInitialised) {
            part.init();
        }
        part.setPlay(isPlay);
        if (isAttached && canAttachChildren()) {
            part.attach();
        }
    }

    public void remove(LandscapePart part) {
        if (!children.remove(part)) {
            return;
        }
        if (part.isAttached) {
            part.detach();
        }
        part.parent = null;
    }

    public void removeAll() {
        while (!children.isEmpty()) {
            remove(children.get(children.size() - 1));
        }
    }

    void setLandscape(Landscape landscape) {
        this.landscape = landscape;
        this.context = landscape == null ? null : landscape.context;
        for (LandscapePart child : children) {
            child.setLandscape(landscape);
        }
    }

    public void init() {
        if (isInitialised) {
            return;
        }
        isInitialised = true;
        doInit();
        for (LandscapePart child : children.toArray(new LandscapePart[0])) {
            child.init();
        }
    }

    public void attach() {
        if (isAttached || isDisposed) {
            return;
        }
        if (!isStarted) {
            isStarted = true;
            doStart();
            ownDob = doCreateDob();
        }
        doAttachDob();
        if (dob != null) {
            dobX = dob.getX();
            dobY = dob.getY();
        }
        isAttached = true;
        doAttach();
        if (!Float.isNaN(parallaxDistance)) {
            reflectParallax();
        }
        if (canAttachChildren()) {
            attachChildren();
        }
    }

    protected void attachChildren() {
        for (LandscapePart child : children.toArray(new LandscapePart[0])) {
            child.attach();
        }
    }

    protected void detachChildren() {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (i < children.size() && children.get(i).isAttached) {
                children.get(i).detach();
            }
        }
    }

    /**
     * Whether attached children follow this part; a part whose content comes later holds them.
     */
    protected boolean canAttachChildren() {
        return true;
    }

    public void detach() {
        if (!isAttached) {
            return;
        }
        detachChildren();
        doDetach();
        isAttached = false;
        if (createdDob != null) {
            createdDob.dispose();
            createdDob = null;
            dob = null;
        } else if (ownDob != null) {
            if (ownDob.parent != null) {
                ownDob.parent.removeChild(ownDob);
            }
        } else if (dob != null) {
            dob.setX(dobX);
            dob.setY(dobY);
            dob = null;
        }
    }

    /**
     * Binds the dob; see the class comment.
     */
    protected void doAttachDob() {
        if (ownDob != null) {
            dob = ownDob;
            DisplayObjectContainer container = parent == null ? null : parent.getContentContainer();
            if (ownDob.parent == null && container != null) {
                container.addChild(ownDob);
            }
            return;
        }
        if (name == null || parent == null) {
            return;
        }
        DisplayObjectContainer container = parent.getContentContainer();
        if (container == null) {
            return;
        }
        dob = findDob(container, name);
        if (dob != null || beforeName == null) {
            return;
        }
        DisplayObjectContainer created = new DisplayObjectContainer();
        created.name = name;
        float scale = getView() == null ? 1 : getVectorScale();
        created.setX(vectorX * scale);
        created.setY(vectorY * scale);
        DisplayObject before = container.getChildByNameOrNull(beforeName);
        container.addChildAt(created, before == null ? container.getChildren().size() : container.getChildren().indexOf(before));
        createdDob = dob = created;
    }

    private static DisplayObject findDob(DisplayObjectContainer container, String path) {
        DisplayObject dob = container;
        for (String name : path.split("/")) {
            if (!(dob instanceof DisplayObjectContainer)) {
                return null;
            }
            dob = ((DisplayObjectContainer) dob).getChildByNameOrNull(name);
        }
        return dob;
    }

    /**
     * A new display object of the named symbol of the nearest part that holds a sprite tree, or
     * null.
     */
    public DisplayObject buildDobForKey(String key) {
        return parent == null ? null : parent.buildDobForKey(key);
    }

    public void opened() {
        for (LandscapePart child : children.toArray(new LandscapePart[0])) {
            child.opened();
        }
    }

    public void halfDayTick() {
        if (!isAttached) {
            return;
        }
        doHalfDayTick();
        for (LandscapePart child : children.toArray(new LandscapePart[0])) {
            child.halfDayTick();
        }
    }

    public void layout() {
        if (!isAttached) {
            return;
        }
        doLayout();
        for (LandscapePart child : children.toArray(new LandscapePart[0])) {
            child.layout();
        }
    }

    public void reflectParallax() {
        if (dob == null || Float.isNaN(parallaxDistance)) {
            return;
        }
        doReflectParallax();
    }

    public void landscapeContextChange(LandscapeContextDelta delta) {
        if (!isAttached) {
            return;
        }
        doLandscapeContextChange(delta);
        for (LandscapePart child : children.toArray(new LandscapePart[0])) {
            child.landscapeContextChange(delta);
        }
    }

    /**
     * True when a part in the tree handled the event.
     */
    public boolean specialEvent(String s) {
        if (isAttached && doSpecialEvent(s)) {
            return true;
        }
        for (LandscapePart child : children.toArray(new LandscapePart[0])) {
            if (child.specialEvent(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The preload tasks of this part and its subtree, or null when none asks for one.
     */
    public Task requestCompositePreloadTask() {
        LoadTaskGroup group = null;
        Task own = doCreatePreloadTask();
        if (own != null) {
            group = new LoadTaskGroup();
            group.add(own);
        }
        for (LandscapePart child : children) {
            Task task = child.requestCompositePreloadTask();
            if (task != null) {
                if (group == null) {
                    group = new LoadTaskGroup();
                }
                group.add(task);
            }
        }
        return group;
    }

    /**
     * Tints the object for its distance: ctx.findColorTransform on its colour transform.
     */
    public void setDistanceColorTransform(DisplayObject dob, float distance) {
        setDistanceColorTransform(dob, distance, "ground");
    }

    public void setDistanceColorTransform(DisplayObject dob, float distance, String material) {
        float[] ct = dob.requestColorTransform();
        context.findColorTransform(ct, distance, material);
        dob.applyColorTransform();
    }

    public void dispose() {
        if (isDisposed) {
            return;
        }
        if (isAttached) {
            detach();
        }
        for (LandscapePart child : children.toArray(new LandscapePart[0])) {
            child.dispose();
        }
        isDisposed = true;
        doDispose();
        if (ownDob != null) {
            ownDob.dispose();
        }
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
    }

    protected void doInit() {
    }

    protected void doStart() {
    }

    protected DisplayObject doCreateDob() {
        return null;
    }

    protected void doAttach() {
    }

    protected void doDetach() {
    }

    protected void doDispose() {
    }

    protected void doPlay(boolean isPlay) {
    }

    protected void doLayout() {
    }

    protected void doHalfDayTick() {
    }

    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
    }

    protected void doReflectParallax() {
        FloatPoint p = getView().projectShiftAtDistance(parallaxDistance);
        dob.setX(dobX + p.x);
        dob.setY(dobY + p.y);
    }

    protected boolean doSpecialEvent(String s) {
        return false;
    }

    protected Task doCreatePreloadTask() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + name;
    }
}
