/*
 * Loads season content asynchronously and swaps it when the season changes. Attaching, and each
 * season change, leads to doPossibleSeasonChange: it cancels any running load, detaches the shown
 * content, then either reuses the tree already held by loadTask for that season or starts a new
 * SpriteTreeLoadTask. The finish callback attaches content only if that task is still the current
 * one, succeeded, the part is attached and the season is still wanted. The fields mySeasonId,
 * loadedSeasonId, loadTask and seasonAttached together record what is wanted, what is loaded and
 * what is shown.
 */
package yo.lib.gl.stage.landscape.parts;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.task.TaskEvent;
import yo.lib.gl.stage.landscape.Landscape;

/**
 * Holds the landscape content of the season: the sprite tree {@code <assetsDir>/<season id>}
 * (see src/main/assets/README.md), whose symbol "land" is shown in this part's container and is
 * where the child parts find their display objects; its other symbols serve buildDobForKey. The
 * children attach once the season's content is there, and detach when the season changes
 * (then the next season's content loads). Loads are told to the landscape
 * (notifyOnSeasonLoadStart/Finish).
 */
public class SpriteTreeSeasonBook extends SeasonBook {
    public static final String CONTENT_SYMBOL = "land";
    /**
     * When true, the content's bounds set the view's land size, and the view is laid out after the
     * content attaches.
     */
    protected boolean myIsLandRole = true;
    /**
     * True only between attachContent and detachContent; it gates child attachment and symbol
     * lookup in buildDobForKey.
     */
    protected boolean seasonAttached;
    private SpriteTreeLoadTask loadTask;
    /**
     * The season whose tree loadTask holds after a successful load; cleared when that task is
     * disposed for a new load.
     */
    private String loadedSeasonId;
    private DisplayObject content;

    public SpriteTreeSeasonBook(String name) {
        super(name);
    }

    /**
     * The content of a built-in landscape lies in its assets folder (the landscape's assetsDir).
     */
    public void setServerResidenceForNativeLandscape(Landscape landscape, int version) {
        assetsDir = landscape.assetsDir;
    }

    @Override
    protected DisplayObject doCreateDob() {
        DisplayObjectContainer c = new DisplayObjectContainer();
        c.name = name;
        return c;
    }

    @Override
    protected boolean canAttachChildren() {
        // Children can attach only once the season's content is shown, because they take their
        // display objects from it.
        return seasonAttached;
    }

    @Override
    protected void doAttach() {
        doPossibleSeasonChange();
    }

    @Override
    protected void doDetach() {
        // Cancels first, so a load still running is stopped before the content and children come
        // down; a finished tree stays in loadTask.
        cancelLoad();
        detachContent();
    }

    @Override
    protected void doDispose() {
        // Cancels before disposing, so a running task is stopped before it is released.
        cancelLoad();
        if (loadTask != null) {
            loadTask.dispose();
            loadTask = null;
        }
    }

    @Override
    protected void doPossibleSeasonChange() {
        String seasonId = resolveSeasonId();
        // mySeasonId is set before the load finishes, so a repeat call while the same season is
        // loading returns here and does not restart it.
        if (seasonId == null || seasonId.equals(mySeasonId)) {
            return;
        }
        // cancelLoad clears mySeasonId only when it actually stopped a running load; the new
        // season id is set right after either way.
        cancelLoad();
        mySeasonId = seasonId;
        detachContent();
        // The last successful load was this season, so its tree is reused without loading again.
        if (seasonId.equals(loadedSeasonId)) {
            attachContent();
            return;
        }
        if (loadTask != null) {
            // The old tree goes with its task, so loadedSeasonId no longer names a held tree.
            loadTask.dispose();
            loadedSeasonId = null;
        }
        SpriteTreeLoadTask task = new SpriteTreeLoadTask(getRenderer(), assetsDir + "/" + seasonId, 4);
        loadTask = task;
        landscape.notifyOnSeasonLoadStart();
        // The finish notice is sent for every task, stale or failed, so it always balances the
        // start notice.
        task.onFinishCallback = (TaskEvent e) -> {
            landscape.notifyOnSeasonLoadFinish();
            // A task that has been replaced by a newer load, or that failed, changes nothing.
            if (task != loadTask || !task.isSuccess()) {
                return;
            }
            loadedSeasonId = seasonId;
            // The part may have detached, or the season moved on, while this tree was loading.
            if (isAttached && seasonId.equals(mySeasonId)) {
                attachContent();
            }
        };
        task.start();
    }

    private void cancelLoad() {
        // Clearing mySeasonId makes the next season check treat the season as new, so a cancelled
        // load is started again rather than skipped.
        if (loadTask != null && loadTask.isRunning()) {
            loadTask.cancel();
            mySeasonId = null;
        }
    }

    private void attachContent() {
        // Needs loadTask to hold a loaded tree; a tree without the "land" symbol is an error.
        content = loadTask.spriteTree.getSymbol(CONTENT_SYMBOL);
        if (content == null) {
            throw new IllegalStateException("symbol \"" + CONTENT_SYMBOL + "\" missing in " + assetsDir + "/" + mySeasonId);
        }
        ((DisplayObjectContainer) dob).addChild(content);
        setContentContainer((DisplayObjectContainer) content);
        FloatRect b = content.getLocalBounds();
        if (myIsLandRole && b != null) {
            // The land size is the bounds' right and bottom edges, so an offset counts: bounds x
            // 0, y 10, width 960, height 500 give 960 by 510.
            getView().land.setContentSize(b.getX() + b.getWidth(), b.getY() + b.getHeight());
        }
        // Set before attachChildren, whose children check canAttachChildren.
        seasonAttached = true;
        doContentAttach();
        attachChildren();
        if (myIsLandRole) {
            getView().layout();
        }
    }

    private void detachContent() {
        // Nothing is shown, so there is nothing to undo; the steps below reverse attachContent.
        if (!seasonAttached) {
            return;
        }
        detachChildren();
        doContentDetach();
        seasonAttached = false;
        setContentContainer(null);
        content.dispose();
        content = null;
    }

    @Override
    public DisplayObject buildDobForKey(String key) {
        // Symbols come from the season tree only while its content is shown; otherwise the lookup
        // falls back to the superclass.
        SpriteTree tree = seasonAttached ? loadTask.spriteTree : null;
        return tree != null ? tree.getSymbol(key) : super.buildDobForKey(key);
    }

    /**
     * Hooks for subclasses, called after the content is in place and before the children attach,
     * and after the children detach.
     */
    protected void doContentAttach() {
    }

    protected void doContentDetach() {
    }
}
