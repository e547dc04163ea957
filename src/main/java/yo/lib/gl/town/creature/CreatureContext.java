/*
 * Shared state for creatures: the street life, landscape, view and weather state, plus a fallback
 * armature factory collection.
 */
package yo.lib.gl.town.creature;

import moment.model.MomentModelState;

import engine.core.actor.armature.ArmatureFactoryCollection;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.town.street.StreetLife;

public class CreatureContext {
  public StreetLife streetLife;
  public LandscapeView landscapeView;
  public Landscape landscape;
  public MomentModelState weather;
  private ArmatureFactoryCollection myArmatureFactoryCollection;
  
  public ArmatureFactoryCollection getArmatureFactoryCollection() {
    // The street life's collection takes priority; the one set through the setter is returned only
    // when streetLife is null.
    if (streetLife != null) {
      return streetLife.getArmatureFactoryCollection();
    }
    return myArmatureFactoryCollection;
  }
  
  public void setArmatureFactoryCollection(ArmatureFactoryCollection armatureFactoryCollection) {
    myArmatureFactoryCollection = armatureFactoryCollection;
  }
}
