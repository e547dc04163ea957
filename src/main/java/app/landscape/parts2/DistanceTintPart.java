/*
 * Tints this part's image object by distance, as if it stood 500 units away, using the ground
 * layer that GroundLayer picks from the landscape context; the tint is applied on attach and
 * reapplied when a context change flags all or light.
 */
package app.landscape.parts2;

import rs.lib.mp.display.ImageObject;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class DistanceTintPart extends LandscapePart {
  public DistanceTintPart(String id) {
    super(id);

  }

  @Override
  protected void doStart() {

  }

  @Override
  protected void doAttach() {
    this.update();
  }

  @Override
  protected void doDetach() {

  }

  @Override
  protected void doDispose() {

  }

  @Override
  protected void doPlay(boolean play) {
    this.stopEffects();
    this.startEffects();
  }

  @Override
  protected void doLandscapeContextChange(LandscapeContextDelta delta) {
    if (delta.all) {
      this.update();
    } else if (delta.light) {
      this.updateLight();
    }
  }

  private void update() {
    this.updateLight();
  }

  private void updateLight() {
    // This cast requires the part's display object to be an ImageObject.
    ImageObject dob = (ImageObject) this.dob;
    this.setDistanceColorTransform(dob, 500, GroundLayer.select(this.context));
  }

  private void startEffects() {
  }

  private void stopEffects() {
  }
}
