/*
 * Places the hunt egg with index 5 from the egg hunt model into the windMill holder when the part
 * is attached. It sets the egg at fixed landscape vector coordinates with a scale tied to the
 * view's vector scale, and doDetach removes nothing itself.
 */
package app.winter.landscape;

import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.effects.eggHunt.Egg;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.gl.stage.landscape.LandscapePart;

public class EggHuntPart extends LandscapePart {
    public EggHuntPart() {
    }

    protected void doAttach() {
        EggHuntModel eggHuntModel = this.context.eggHuntModel;
        float vectorScale = this.getVectorScale();
        // The windMill child must exist in the content container, since addChild below is called
        // on it directly.
        DisplayObjectContainer parentHolder = (DisplayObjectContainer)this.getContentContainer().getChildByNameOrNull("windMill");
        Egg egg = eggHuntModel.getEgg(5);
        EggActor eggActor = new EggActor(egg, this.getView());
        eggActor.setLandscapeVectorCoordinates(parentHolder, 277.75F, 903.5F);
        // Scale follows the view, e.g. vector scale 2 gives 0.65 × 2 = 1.3.
        eggActor.setScale(0.65F * vectorScale);
        eggActor.distance = 200.0F;
        parentHolder.addChild(eggActor);
    }

    protected void doDetach() {
    }
}
