/*
 * On attach, places two EggActors, for the context's EggHuntModel eggs at station 1 and station 2,
 * into the content container. Each sits at fixed vector coordinates and is scaled by 0.65 or 0.55
 * times the vector scale. Both are at distance 169, with a pseudo-Z matching that distance.
 */
package app.landscape.town;

import yo.lib.gl.effects.eggHunt.Egg;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.gl.stage.landscape.LandscapePart;
import rs.lib.mp.display.DisplayObjectContainer;

public final class EggHuntPart extends LandscapePart {
    public EggHuntPart() {
        super();
    }

    @Override
    protected void doAttach() {
        EggHuntModel eggHuntModel = getContext().eggHuntModel;
        float vectorScale = getVectorScale();
        DisplayObjectContainer contentContainer = getContentContainer();
        Egg egg = eggHuntModel.getEgg(EggHuntModel.ID_STATION_1);
        EggActor actor = new EggActor(egg, getView());
        actor.setLandscapeVectorCoordinates(contentContainer, 843.9f, 1133.7f);
        actor.setScale(0.65f * vectorScale);
        actor.distance = 169.0f;
        // Pseudo-Z is the 169 m distance converted to pixels through the view's pixels-per-metre
        // value.
        actor.setPseudoZ(getView().getPixelsPerMeter() * 169.0f);
        contentContainer.addChild(actor);
        Egg egg2 = eggHuntModel.getEgg(EggHuntModel.ID_STATION_2);
        EggActor actor2 = new EggActor(egg2, getView());
        actor2.setLandscapeVectorCoordinates(contentContainer, 550.4f, 1094.55f);
        actor2.setScale(vectorScale * 0.55f);
        actor2.distance = 169.0f;
        actor2.setPseudoZ(169.0f * getView().getPixelsPerMeter());
        contentContainer.addChild(actor2);
    }

    @Override
    protected void doDetach() {
    }
}
