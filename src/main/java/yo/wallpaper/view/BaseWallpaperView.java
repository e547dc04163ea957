/*
 * Base display tree for the live wallpaper: a stage container holding the landscape stage, a HUD
 * with the location info view and landscape panel, plus lazily made covers and a dark glass tint
 * that subclasses place during layout. Callers must set yostage before initialize, which builds
 * the HUD, wires listeners, calls the subclass's createControllers and starts the UI scheme
 * controller. A change in the panel's visibility or size invalidates the view, and a context
 * change retints the dark glass by sun altitude. animateOffset slides the stage container
 * vertically for the top shift.
 */
package yo.wallpaper.view;

import kit.core.DeviceManager;
import kit.core.display.ui.Container;
import kit.core.display.util.DisplayUtil;
import kit.core.display.util.animation.AnimationUtil;
import kit.core.math.Rounding;

import kotlin.Unit;

import rs.lib.mp.AppExecutor;
import rs.lib.mp.animator.FloatAnimator;

import yo.app.scheme.UiSchemeController;
import yo.app.view.InfoPanel;
import yo.app.view.landscape.LandscapePanel;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.wallpaper.Wallpaper;

import app.gl.fade.SimpleFadeRenderer;
import kit.core.graphics.ColorSheet;
import kit.core.graphics.CoverSheet;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.math.MathUtils;
import rs.lib.mp.gl.display.PlayableObject;
import rs.lib.mp.ui.style.UiManager;

public abstract class BaseWallpaperView extends PlayableObject {
    public YoStage yostage;
    protected Container hud;
    protected LandscapePanel landscapePanel;
    protected LocationInfoView hudBackground;
    /**
     * When true, the subclass layout hides the dark glass and drives the offset to 0 instead of
     * -topInset.
     */
    protected boolean darkGlassSuppressed;
    private boolean topCoverVisible;
    private SimpleFadeRenderer topCover;
    protected ColorSheet darkGlass;
    private boolean initialized;
    /**
     * Shift stuff
     */
    protected DisplayObjectContainer stageContainer;
    protected CoverSheet stageCover;
    private ColorSheet bottomCover;
    protected InfoPanel infoPanel;
    protected int topMargin;
    /**
     * Last offset target requested; animateOffset returns early when asked for the same value
     * again.
     */
    private float currentOffset;
    private FloatAnimator offsetAnimation;
    /**
     * Pixels the stage is shifted up, written by the subclass layout; 0 when shift does not apply.
     */
    protected int topInset;
    public Wallpaper.WallpaperEngine engine;
    private final EventListener<Event> visibleListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            invalidate();
        }
    };
    private final EventListener<Event> resizeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            invalidate();
        }
    };
    private final EventListener<DataEvent> contextListener = new EventListener<DataEvent>() {
        @Override
        public void onEvent(DataEvent e) {
            // The glass exists only after getDarkGlass has made it, so context changes before then
            // are ignored.
            ColorSheet darkGlass = BaseWallpaperView.this.darkGlass;
            if (darkGlass != null) {
                updateDarkGlassAlpha(darkGlass);
            }
        }
    };
    private UiSchemeController uiSchemeController;

    public BaseWallpaperView(Wallpaper.WallpaperEngine engine) {
        super();
        this.engine = engine;
        stageContainer = new DisplayObjectContainer();
        bottomCover = new ColorSheet();
        addChild(stageContainer);
        bottomCover.name = "bottom_cover";
        bottomCover.setVertexColor24(0, 0x00000000);
        bottomCover.setVertexColor24(1, 0x00000000);
        bottomCover.setVertexColor24(2, 0xff000000);
        bottomCover.setVertexColor24(3, 0xff000000);
    }

    /**
     * Needs yostage set and the view on a stage: yostage is used at once, and a missing stage
     * throws IllegalStateException. initialized tells disposal that the listeners were attached.
     */
    public final void initialize() {
        initialized = true;
        LandscapeContext landscapeContext = yostage.getContext();
        infoPanel = new InfoPanel(landscapeContext);
        AppExecutor.getInstance().post(() -> {
            if (isDisposed()) {
            }
            return Unit.INSTANCE;
        });


        // Status bar height rounded to whole pixels; the subclass layout starts the HUD below it.
        topMargin = Rounding.round(DeviceManager.Companion.getInstance().getStatusBarHeight());

        stageContainer.addChild(yostage);
        hud = new Container();
        addChild(hud);
        hudBackground = new LocationInfoView(this);
        DisplayUtil.addChild(hud, hudBackground, true);

        CoverSheet cover = new CoverSheet();
        cover.setSource(yostage);
        // The cover takes its pixels from yostage; when shifted, the subclass layout places it
        // below the raised stage to redraw the stage's bottom rows there.
        stageCover = cover;

        landscapePanel = new WallpaperPanel(yostage);
        hud.addChild(landscapePanel);
        landscapePanel.onVisibleChange.add(visibleListener);
        landscapePanel.onResize.add(resizeListener);
        yostage.getContext().onChange.add(contextListener);

        // Subclass hook, run after the HUD exists and before the UI scheme controller starts.
        createControllers();

        Stage stage = getStage();
        if (stage == null) {
            throw new IllegalStateException("Required value was null.");
        } else {
            UiManager uiManager = stage.getUiManager();
            uiSchemeController = new UiSchemeController(uiManager, this.yostage);
            uiSchemeController.start();
            getThreadController().getQueue().flush();
        }
    }

    protected abstract void createControllers();

    /**
     * Wallpaper landscape view
     */
    public final YoStage getYostage() {
        return this.yostage;
    }

    /**
     * Made on the first call and reused afterwards. All four vertices share one colour, so the
     * tint is uniform; its alpha is set separately by updateDarkGlassAlpha.
     */
    protected final ColorSheet getDarkGlass() {
        ColorSheet glass = darkGlass;
        if (glass == null) {
            glass = new ColorSheet();
            darkGlass = glass;
            glass.name = "darkGlass";
            glass.setVertexColor24(0, 0x60000000);
            glass.setVertexColor24(1, 0x60000000);
            glass.setVertexColor24(2, 0x60000000);
            glass.setVertexColor24(3, 0x60000000);
        }
        return glass;
    }

    @Override
    protected void doBeforeChildrenDispose() {
        // Listeners are attached only in initialize, so they are removed only if it ran.
        if (initialized) {
            landscapePanel.onVisibleChange.remove(visibleListener);
            landscapePanel.onResize.remove(resizeListener);
            yostage.getContext().onChange.remove(contextListener);
            this.uiSchemeController.dispose();
        }
    }

    /**
     * Made on the first call and reused afterwards; the subclass toggles it in and out of the
     * tree.
     */
    protected final SimpleFadeRenderer getTopCover() {
        SimpleFadeRenderer topCover = this.topCover;
        if (topCover == null) {
            topCover = new SimpleFadeRenderer();
            this.topCover = topCover;
            topCover.name = "top_cover";
        }
        return topCover;
    }

    public final void setDarkGlassSuppressed(boolean isSuppressed) {
        // Only a real change invalidates, so repeated calls cause no relayout.
        if (darkGlassSuppressed == isSuppressed) {
            return;
        }
        darkGlassSuppressed = isSuppressed;
        invalidate();
    }

    protected final void animateOffset(float value) {
        if (currentOffset == value) {
            return;
        }
        currentOffset = value;
        // The first call has no animator yet, so it creates one with a 250 ms duration and sets y
        // directly with no animation. Later calls retarget that animator, cancel any run in
        // progress and start it again.
        if (offsetAnimation == null) {
            FloatAnimator animator = AnimationUtil.createYAnimator(stageContainer);
            animator.setDuration(250);
            offsetAnimation = animator;
            stageContainer.setY(value);
        } else {
            FloatAnimator animator = offsetAnimation;
            animator.setTarget(value);
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.start();
        }
    }

    public final void setTopCoverVisible(boolean isVisible) {
        if (topCoverVisible == isVisible) {
            return;
        }
        topCoverVisible = isVisible;
        invalidate();
    }

    public final void setYostage(YoStage yoStage) {
        yostage = yoStage;
    }

    /**
     * A null landscape counts as neither, and a landscape without info throws
     * IllegalStateException. Only the two listed ids match.
     */
    protected final boolean isSkyOrOcean(Landscape landscape) {
        if (landscape == null) {
            return false;
        }
        LandscapeInfo info = landscape.info;
        if (info == null) {
            throw new IllegalStateException("Required value was null.");
        }
        String id = info.getId();
        if ("com.yowindow.sky".equals(id) || "com.yowindow.ocean".equals(id)) {
            return true;
        }
        return false;
    }

    protected final void updateDarkGlassAlpha(ColorSheet darkGlass) {
        YoStage yoStage = this.yostage;
        // Maps sun altitude from the range 3..5 onto alpha 0..1; for example, altitude 4 gives
        // alpha 0.5.
        darkGlass.setAlpha(MathUtils.map((float) yoStage.getContext().getAstro().position.sun.altitude, 3.0f, 5.0f, 0.0f, 1.0f));
    }
}
