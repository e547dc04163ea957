/*
 * Adds a single egg to the egg hunt when the part attaches. The egg is placed inside the
 * beacon1_mc container at fixed vector coordinates.
 */
package app.weather.landscape;

import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.effects.eggHunt.Egg;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.gl.stage.landscape.LandscapePart;

public class EggHuntPart extends LandscapePart {

    @Override
    protected void doAttach() {
        EggHuntModel model = context.eggHuntModel;
        float vectorScale = getVectorScale();

        DisplayObjectContainer beaconMc = (DisplayObjectContainer) getContentContainer().getChildByNameOrNull("beacon1_mc");
        // Uses egg index 3 of the model. The actor is placed at 308.35, 926.75 relative to
        // beacon1_mc and scaled to 0.8 times the landscape vector scale, for example 1.6 at a
        // vector scale of 2.
        Egg egg = model.getEgg(3);
        EggActor actor = new EggActor(egg, getView());
        actor.setLandscapeVectorCoordinates(beaconMc, 308.35f, 926.75f);
        actor.setScale(0.8f * vectorScale);
        actor.distance = 50f;
        // Inserted at index 0, ahead of the beacon's existing children, with its distance fixed at
        // 50.
        beaconMc.addChildAt(actor, 0);
    }

    @Override
    protected void doDetach() {
    }
}
