/*
 * Places one egg-hunt egg in the seaside front land on attach. It takes egg 2 from the context's
 * egg-hunt model and wraps it in an actor bound to this view. The actor is set at fixed vector
 * coordinates on the ground container and scaled to 65% of the vector scale.
 */
package seaside.landscape;

import kit.core.stage.util.dob.DobUtil;

import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.effects.eggHunt.Egg;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.gl.stage.landscape.LandscapePart;

public class EggHuntPart extends LandscapePart {

	@Override
	protected void doAttach() {
		EggHuntModel model = this.context.eggHuntModel;
		float vectorScale = getVectorScale();
		DisplayObjectContainer frontLand = (DisplayObjectContainer) DobUtil.getChildByPath(getContentContainer(), "frontLand_mc/ground_mc");
		Egg egg = model.getEgg(2);
		EggActor actor = new EggActor(egg, this.getView());
		actor.setLandscapeVectorCoordinates(frontLand, 503.7f, 891.35f);
		actor.setScale(vectorScale * 0.65f);
		actor.setRotation(0);
		actor.distance = 200;
		// Index 0 puts the egg behind the ground container's existing children.
		frontLand.addChildAt(actor, 0);
	}

	@Override
	protected void doDetach() {
		
	}

}
