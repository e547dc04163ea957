/*
 * On attach, shows the egg from getEgg(6) of the context's egg hunt model as an EggActor. The
 * actor is placed at fixed vector coordinates inside the content's secondLine container, at 0.65
 * of the vector scale.
 */
package app.landscape.decor;

import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.effects.eggHunt.Egg;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.gl.stage.landscape.LandscapePart;

public class EggHuntPart extends LandscapePart {

	@Override
	protected void doAttach() {
		EggHuntModel eggHuntManager = context.eggHuntModel;
		float s = getVectorScale();
		DisplayObjectContainer secondLine = (DisplayObjectContainer)getContentContainer().getChildByNameOrNull("secondLine");
		Egg egg = eggHuntManager.getEgg(6);
		EggActor actor = new EggActor(egg, getView());
		actor.setLandscapeVectorCoordinates(secondLine, 679.85f, 850.6f);
		actor.setScale(s * .65f);
		actor.distance = 310;
		// Index 0 puts the actor first among secondLine's children.
		secondLine.addChildAt(actor, 0);
	}
	
	@Override
	protected void doDetach() {
		
	}

}
