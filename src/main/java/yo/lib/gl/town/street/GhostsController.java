/*
 * Spawns short-lived ghosts at fixed landscape points and, on holiday 1, keeps one death ghost
 * alive in a cycle. myPointsTaken runs parallel to vectorPoints and records which ghost occupies
 * each point; ghosts take a vacant point on spawn and release it on finish or disposal. doStart
 * sizes that array from vectorPoints, so vectorPoints must be set before start. Day changes in the
 * landscape context switch the delay range between 60 to 240 seconds and 1 second and spawn or
 * drop the death ghost, while doCanSpawn returns GHOSTS_ENABLED, which is false.
 */
package yo.lib.gl.town.street;

import rs.lib.mp.Logger;
import engine.core.Projector;
import engine.core.actor.event.ActorEvent;
import kit.core.util.RandomUtils;

import rs.lib.mp.Range;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.effects.halloween.Ghost;
import yo.lib.gl.stage.landscape.LandscapePoint;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class GhostsController extends AbstractStreetSpawnController {
    private static final boolean GHOSTS_ENABLED = false;
    private static final int IDENTITY_VOLUME_Z = 805;
    private static final Range HALLOWEEN_DELAY_RANGE = new Range(1000, 1000);
    private static final Range REGULAR_DELAY_RANGE = new Range(60000, 240000);
    public LandscapePoint[] vectorPoints = null;
    /**
     * Raised in spawnGhost and lowered when a ghost finishes; doSpawn allows at most 4.
     */
    private int myGhostCount = 0;
    private Ghost myDeath;
    private Ghost[] myPointsTaken;
    /**
     * Detaches itself before disposing, then frees the ghost's point and lowers the count.
     */
    private EventListener onGhostFinish = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Ghost ghost = (Ghost) ((ActorEvent) event).actor;
            ghost.onFinish.remove(GhostsController.this.onGhostFinish);
            ghost.dispose();
            GhostsController.this.releasePoint(ghost);
            GhostsController.this.myGhostCount = GhostsController.this.myGhostCount - 1;
        }
    };
    /**
     * After releasing and disposing, updateDeathLife spawns a new death if it is still holiday 1,
     * so death keeps reappearing all day.
     */
    private EventListener onDeathFinish = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            GhostsController.this.releasePoint(GhostsController.this.myDeath);
            GhostsController.this.disposeDeath();
            GhostsController.this.updateDeathLife();
        }
    };

    public GhostsController(StreetLife host) {
        super(host);
    }

    private void disposeDeath() {
        if (this.myDeath == null) {
            return;
        }
        releasePoint(this.myDeath);
        if (this.myDeath.parent != null) {
            this.myHost.getContentContainer().removeChild(this.myDeath);
        }
        this.myDeath.onFinish.remove(this.onDeathFinish);
        this.myDeath.dispose();
        this.myDeath = null;
    }

    /**
     * Starts at a random index and walks forward with wraparound for n steps, returning the first
     * free slot or -1 when all are taken. E.g. n=3, start 2, slots 2 and 0 taken: it checks 2, 0,
     * then 1 and returns 1.
     */
    private int randomiseVacantPointIndex() {
        int index = RandomUtils.randomIndex(this.vectorPoints);
        int n = this.vectorPoints.length;
        for (int i = 0; i < n; i++) {
            if (this.myPointsTaken[index] == null) {
                return index;
            }
            index++;
            if (index == n) {
                index = 0;
            }
        }
        return this.myPointsTaken[index] != null ? -1 : index;
    }

    /**
     * Compares by identity and clears only the first match; a ghost holding no point is a no-op,
     * so releasing twice, as onDeathFinish does before disposeDeath, is harmless.
     */
    private void releasePoint(Ghost ghost) {
        for (int i = 0; i < this.myPointsTaken.length; i++) {
            if (ghost == this.myPointsTaken[i]) {
                this.myPointsTaken[i] = null;
                return;
            }
        }
    }

    /**
     * Refuses while a death exists. Its life is random between 10000 and 25000 ms, e.g. random 0.4
     * gives (6 + 10) * 1000 = 16000.
     */
    private void spawnDeath() {
        if (this.myDeath != null) {
            Logger.error("myDeath is not null");
            return;
        }
        this.myDeath = new Ghost(this.myHost.getView(), this.myHost.getActorsSpriteTree().getSymbol("DeathSymbol"), "death");
        this.myDeath.setZOrderUpdateEnabled(true);
        this.myDeath.identityVolumeZ = 805.0f * this.myHost.getVectorScale();
        this.myDeath.setProjector(this.myHost.projector);
        this.myHost.getContentContainer().addChild(this.myDeath);
        this.myDeath.onFinish.add(this.onDeathFinish);
        Projector projector = this.myHost.projector;
        float vectorScale = this.myHost.getVectorScale();
        LandscapePoint point = takeRandomPoint(this.myDeath);
        if (point == null) {
            Logger.error("Ghost spawn skipped because no spawn points available.");
            return;
        }
        this.myDeath.setWorldX(point.x * vectorScale);
        // A point without a height (NaN y) is placed at world y 0.
        this.myDeath.setWorldY(Float.isNaN(point.y) ? 0.0f : point.y * vectorScale);
        this.myDeath.setWorldZ(projector.toWorldZ(point.z * vectorScale));
        this.myDeath.setDirection(Math.random() < 0.5d ? 1 : 2);
        this.myDeath.lifeDelayMs = (float) (((Math.random() * 15.0d) + 10.0d) * 1000.0d);
        LandscapeContext context = this.myHost.context;
        // The death ghost is drawn at double size when the moment model is enlarged.
        this.myDeath.setScale(context.momentModel.isEnlarged() ? 2.0f : 1.0f);
        this.myDeath.start();
    }

    private void spawnGhost() {
        Logger.log("spawnGhost()");
        this.myGhostCount++;
        LandscapeView view = this.myHost.getView();
        float vectorScale = this.myHost.getVectorScale();
        // Picks either ghost symbol with equal chance and gives it a faint 0.1 body alpha, no
        // lighting and a fixed 15000 ms life.
        Ghost ghost = new Ghost(view, this.myHost.myActorsSpriteTree.getSymbol(Math.random() < 0.5d ? "Ghost2Symbol" : "Ghost1Symbol"), "ghost");
        ghost.autodispose = true;
        ghost.setBodyAlpha(0.1f);
        ghost.applyLightToFace = false;
        ghost.applyLightToBody = false;
        ghost.setZOrderUpdateEnabled(true);
        ghost.setProjector(this.myHost.projector);
        ghost.identityVolumeZ = this.myHost.getVectorScale() * 805.0f;
        ghost.lifeDelayMs = 15000;
        LandscapePoint point = takeRandomPoint(ghost);
        if (point == null) {
            Logger.error("Ghost spawn skipped because no spawn points available.");
            return;
        }
        ghost.setWorldX(point.x * vectorScale);
        ghost.setWorldY(Float.isNaN(point.y) ? 0.0f : point.y * vectorScale);
        ghost.setWorldZ(ghost.getProjector().toWorldZ(point.z * vectorScale));
        this.myHost.getContentContainer().addChild(ghost);
        ghost.onFinish.add(this.onGhostFinish);
        ghost.start();
    }

    /**
     * An occupied slot is overwritten after only a warning, so the earlier ghost loses its claim.
     */
    private void takePoint(int index, Ghost ghost) {
        if (this.myPointsTaken[index] != null) {
            Logger.warn("GhostsController.takePoint(), point already taken, index=" + index + ", ghost=" + ghost);
        }
        this.myPointsTaken[index] = ghost;
    }

    private LandscapePoint takeRandomPoint(Ghost ghost) {
        int index = randomiseVacantPointIndex();
        if (index == -1) {
            return null;
        }
        LandscapePoint p = this.vectorPoints[index];
        takePoint(index, ghost);
        return p;
    }

    /**
     * Acts only when the need (holiday 1) disagrees with whether a death exists, spawning or
     * disposing it; otherwise it does nothing.
     */
    private void updateDeathLife() {
        int i;
        boolean needDeath = this.myHost.context.getDay().isHoliday(1);
        if (needDeath) {
            i = 1;
        } else {
            i = 0;
        }
        if (i != (this.myDeath != null ? 1 : 0)) {
            if (needDeath) {
                spawnDeath();
            } else {
                disposeDeath();
            }
        }
    }

    private void updateDelayRange() {
        this.myDelayRange = REGULAR_DELAY_RANGE;
        if (this.myHost.context.getDay().isHoliday(1)) {
            this.myDelayRange = HALLOWEEN_DELAY_RANGE;
        }
    }

    @Override
    protected boolean doCanSpawn() {
        LandscapeContext context = this.myHost.context;
        return GHOSTS_ENABLED;
    }

    @Override
    protected void doDispose() {
        if (this.myDeath != null) {
            disposeDeath();
        }
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        // Only full updates or day changes can alter the holiday, so other deltas are ignored.
        if (delta.all || delta.day) {
            updateDelayRange();
            updateDeathLife();
        }
    }

    @Override
    protected void doSpawn(boolean fade) {
        if (this.myGhostCount < 4) {
            spawnGhost();
        }
    }

    /**
     * Slots must exist before updateDeathLife, because spawnDeath takes a point; a null
     * vectorPoints throws here.
     */
    @Override
    protected void doStart() {
        updateDelayRange();
        this.myPointsTaken = new Ghost[this.vectorPoints.length];
        updateDeathLife();
    }

    @Override
    protected int doProvideSaturateCount() {
        // Asks the base class to place one ghost when it saturates.
        return 1;
    }
}
