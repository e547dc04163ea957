package yo.lib.gl.town.creature;

import rs.lib.mp.display.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapeActor;

/**
 * A person or an animal of the town: a body of armatures from the creature context's collection,
 * drawn at vectorScale (by default its factory's scale times the landscape's vector scale), on
 * the street life's ground.
 */
public class Creature extends LandscapeActor {
    public final CreatureContext creatureContext;
    public float vectorScale;
    protected final CreatureBody body;

    public Creature(CreatureContext context, String factoryName) {
        super(context.landscapeView, new DisplayObjectContainer());
        creatureContext = context;
        body = new CreatureBody(context.getArmatureFactoryCollection().getFactory(factoryName), getContainer());
        vectorScale = body.getFactory().metersPerPixel * context.landscapeView.getVectorScale();
        if (context.streetLife != null) {
            setProjector(context.streetLife.projector);
        }
        setZOrderUpdateEnabled(true);
    }

    @Override
    public float getWidth() {
        applyVectorScale();
        return super.getWidth();
    }

    @Override
    public void tick(long deltaMs) {
        applyVectorScale();
        super.tick(deltaMs);
    }

    private void applyVectorScale() {
        getContainer().setScale(vectorScale);
    }
}
