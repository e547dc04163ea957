/*
 * Fills a pasture with a randomly sized sheep flock in every season but winter. doStart builds a
 * perspective projector, doAttach picks one of two pasture outlines and saturates a new flock
 * whose sheep come from the inner factory, and doDetach disposes the flock. The flock and each
 * sheep receive the projector field, so doStart has to run before doAttach for them to get a
 * non-null one.
 */
package app.winter.landscape;

import kit.core.CloudTiming;
import engine.core.Projector;
import kit.core.util.RandomUtils;
import core.lib.util.StringUtils;
import kit.core.geom.Outline;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;

import yo.lib.gl.effects.sheep.Sheep;
import yo.lib.gl.effects.sheep.SheepArea;
import yo.lib.gl.effects.sheep.SheepFlock;
import yo.lib.gl.stage.landscape.LandscapePart;

public class SheepPart extends LandscapePart {
    /**
     * Flat x, y vector pairs: five points for the main pasture and three for the alternate one.
     */
    private static final double[] pastureOutline = new double[]{619.2, 910.2, 570.5, 934.65, 438.7, 915.2, 552.7, 884.7, 609.7, 875.2};
    private static final double[] alternatePastureOutline = new double[]{632.0, 859.5, 436.9, 908.25, 313.75, 872.0};
    private SheepFlock flock;
    private Projector projector;

    public SheepPart() {
        super("sheep");
    }

    protected void doAttach() {
        // A second attach keeps the existing flock and only logs instead of building another.
        if (this.flock != null) {
            CloudTiming.log("myFlock is not null");
            return;
        } else if (StringUtils.isEqual(this.context.getDay().getSeasonId(), "winter")) {
            return;
        }

        double[] coords = pastureOutline;
        double chance = Math.random();
        // About one attach in five, when the random value is below 0.2, uses the alternate
        // outline.
        if (chance < 0.2) {
            coords = alternatePastureOutline;
        }

        Outline outline = new Outline(coords);
        SheepArea area = new SheepArea();
        area.outline = outline;

        DisplayObjectContainer container = this.getContentContainer();
        this.flock = new SheepFlock(this.landscape, container, area);
        this.flock.actorFactory = new SheepPart.SheepActorFactory();
        this.flock.projector = this.projector;
        this.flock.vectorScale = this.getVectorScale();
        // Flock size is drawn by RandomUtils between 15 and 25.
        int count = RandomUtils.randomInt(15, 25);
        this.flock.saturate(count);
    }

    protected void doDetach() {
        if (this.flock == null) {
            return;
        }

        this.flock.dispose();
        this.flock = null;
    }

    protected void doReflectParallax() {
        super.doReflectParallax();
    }

    protected void doStart() {
        float vectorScale = this.getVectorScale();
        Projector projector = new Projector();
        float length = 400.0F * vectorScale;
        // Frustum values scale with the view, e.g. vector scale 2 gives 1736, 1200, 1820 and a
        // length of 800, which also serves as the focal length.
        projector.setFrustum(868.0F * vectorScale, 600.0F * vectorScale, 910.0F * vectorScale, length);
        projector.setFocalLength(length);
        projector.setEnabled(false);
        this.projector = projector;
    }

    private class SheepActorFactory implements SheepFlock.ActorFactory {
        public Sheep create() {
            // Each sheep gets its own display object built from the SheepShape key, and the cast
            // requires that object to be an ImageObject.
            DisplayObject dob = SheepPart.this.buildDobForKey("SheepShape");
            ((ImageObject)dob).setFiltering(2);
            Sheep sheep = new Sheep(SheepPart.this.flock, SheepPart.this.getView(), dob);
            sheep.setScale(1.0F);
            sheep.setProjector(SheepPart.this.projector);
            return sheep;
        }
    }
}
