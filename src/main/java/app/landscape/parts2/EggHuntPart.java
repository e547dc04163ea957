/*
 * Places two eggs from the context's egg hunt model into the "ground_mc" container on attach, each
 * as an EggActor at fixed landscape vector coordinates.
 */
package app.landscape.parts2;

import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.effects.eggHunt.Egg;
import yo.lib.gl.effects.eggHunt.EggActor;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.gl.stage.landscape.LandscapePart;

public class EggHuntPart extends LandscapePart {
  public EggHuntPart() {
    this.setParallaxDistance(1000);
  }

  protected void doAttach() {
    DisplayObjectContainer ground = (DisplayObjectContainer) this.getContentContainer().getChildByNameOrNull("ground_mc");
    EggHuntModel eggHunt = this.context.eggHuntModel;
    float scale = this.getVectorScale();
    Egg egg = eggHunt.getEgg(0);
    EggActor actor = new EggActor(egg, this.getView());
    actor.setLandscapeVectorCoordinates(ground, 478.4f, 903.65f);
    // The scale is 0.65 of the vector scale, so a vector scale of 2 draws each egg at 1.3.
    actor.setScale(scale * 0.65f);
    // 1.5707964 radians is a quarter turn, so the first egg lies turned on its side while the
    // second keeps rotation 0.
    actor.setRotation(1.5707964f);
    actor.distance = 40;
    ground.addChild(actor);

    egg = eggHunt.getEgg(1);
    actor = new EggActor(egg, this.getView());
    actor.setLandscapeVectorCoordinates(ground, 580, 860);
    actor.setScale(scale * 0.65f);
    actor.setRotation(0);
    actor.distance = 1000;
    ground.addChild(actor);
  }

  protected void doDetach() {
  }
}
