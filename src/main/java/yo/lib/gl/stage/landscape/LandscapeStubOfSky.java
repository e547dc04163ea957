/*
 * Paints a flat color sheet with the current sky color of a landscape view: the context's air
 * color when the weather's sky is overcast, otherwise the sky model's gradient color for ratio
 * 255. It listens for context changes only while on stage, recoloring on each change and right
 * after being added, and stops listening when removed.
 */
package yo.lib.gl.stage.landscape;

import kit.core.graphics.ColorSheet;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.context.LandscapeContext;

public class LandscapeStubOfSky extends ColorSheet {
	private EventListener<Event> onLandscapeContextChange = onAndroidLandscapeContextChangeEvent -> {
		updateColor();
	};
	private final LandscapeView myLandscapeView;

	public LandscapeStubOfSky(LandscapeView landscapeView) {

		myLandscapeView = landscapeView;
	}

	private void updateColor() {
		LandscapeContext landscapeContext = this.myLandscapeView.getContext();
		setColor((landscapeContext.getWeather().sky.isOvercast()) ?
				landscapeContext.air.color :
				myLandscapeView.getSkyModel().findGradientColorForRatio(255));
	}

	@Override
	protected void doStageAdded() {
		this.myLandscapeView.getContext().onChange.add(this.onLandscapeContextChange);
		updateColor();
	}

	@Override
	protected void doStageRemoved() {
		// Dropping the listener here keeps a sheet that is off stage from being recolored by later
		// context changes.
		this.myLandscapeView.getContext().onChange.remove(this.onLandscapeContextChange);
	}
}
