/*
 * On attach, takes egg number 4 from the context's egg hunt model and wraps it in an EggActor. The
 * actor is added as a child of the "rightWaterStones_mc" container at vector point (322, 865.95),
 * with scale 0.95 times the vector scale and distance 200. Detaching does nothing.
 */
package app.bridge;

import yo.lib.gl.effects.eggHunt.Egg;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.gl.stage.landscape.LandscapePart;

import rs.lib.mp.display.DisplayObjectContainer;

public class EggHuntPart extends LandscapePart {
    protected void doAttach() {
        EggHuntModel eggHuntModel = context.eggHuntModel;
        float scale = getVectorScale();
        DisplayObjectContainer landscapeContainer = (DisplayObjectContainer) getContentContainer().getChildByNameOrNull("rightWaterStones_mc");
        Egg egg = eggHuntModel.getEgg(4);
        EggActor actor = new EggActor(egg, getView());
        actor.setLandscapeVectorCoordinates(landscapeContainer, 322, (float) 865.95);
        actor.setScale(0.95f * scale);
        actor.distance = 200;
        landscapeContainer.addChild(actor);
    }

    protected void doDetach() {
    }
}
