/*
 * Sways each child of the masts clip with the wind. Attach turns every child into a mast with its
 * own base y, random phase and slightly varied speed. Context changes set every amplitude to half
 * the absolute 2D wind speed and tint the masts for the nearest cutter distance. A 33 ms timer,
 * running only while playing and with wind above 2, rotates and bobs each mast along a sine.
 */
package seaside.landscape.parts;

import kit.core.CloudTiming;
import kit.core.color.ColorSheetUtils;
import core.graphics.color.ColorTransformSource;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class MastsPart extends LandscapePart {

	private EventListener<Event> tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// sway each mast along a sine wave
			for(int i = 0; i < masts.length; i++) {
				Mast mast = masts[i];
				// Phase advances speed divided by CloudTiming.frameRate each tick and wraps to 0
				// after a full turn.
				mast.phase += mast.speed / CloudTiming.frameRate;
				if (mast.phase > Math.PI * 2) {
					mast.phase = 0;
				}
				DisplayObject dob = mast.image;
				// Amplitude is in degrees and converted to radians; wind of 10 gives amplitude 5,
				// so rotation peaks at 5 degrees.
				dob.setRotation((float)(mast.amplitude * Math.sin(mast.phase) / 180 * Math.PI));
				// The vertical bob moves at most 2 above or below baseY.
				dob.setY((float)(mast.baseY + Math.sin(mast.phase) * 2));
			}
		}
	};
	
	private float swayRate = 1;
	private Timer timer = new Timer(33);
	private Mast[] masts;
	
	public MastsPart() {
		super("masts_mc");
		this.swayRate = 0.034906585f;
		// An empty array makes the tick and update loops do nothing before attach.
		this.masts = new Mast[0];
	}
	
	private void updateTimer() {
		boolean isPlay = this.isPlay();
		float windSpeed = this.context.getWindSpeed2d();
		// Wind of 2 or less stops the sway even while playing.
		isPlay = isPlay && Math.abs(windSpeed) > 2;
		this.timer.setRunning(isPlay);
	}

	private void update() {
		float amplitude = Math.abs(this.context.getWindSpeed2d()) / 2;
		for(int i = 0; i < this.masts.length; i++) {
			Mast mast = this.masts[i];
			mast.amplitude = amplitude;
		}
		this.updateLight();
		this.updateTimer();
	}
	
	private void updateLight() {
		float[] ctMatrix = ColorTransformSource.instance.get().getTransform();
		LandscapeContext context = this.context;
		float[] distances = CutterGroup.distances;
		context.findColorTransform(ctMatrix, distances[0]);

		for(int i = 0; i < this.masts.length; i++) {
			Mast mast = this.masts[i];
			ColorSheetUtils.applyColorTransform(mast.image, ctMatrix);
		}
	}


	@Override
	protected void doAttach() {
		DisplayObjectContainer content = this.getContentContainer();
		int n = content.getChildren().size();
		this.masts = new Mast[n];
		for(int i = 0; i < n; i++) {
			DisplayObject dob = content.getChildAt(i);
			Mast mast = new Mast(dob);
			mast.baseY = dob.getY();
			mast.phase = (float)(2 * Math.random() * Math.PI);
			// Speed varies from swayRate up to 1.25 times swayRate.
			mast.speed = (float)(this.swayRate * (1 + Math.random() / 4));
			
			this.masts[i] = mast;
		}
		this.update();
		this.timer.onTick.add(this.tickListener);
	}
	
	@Override
	protected void doDetach() {
		// Clearing the masts drops the references to the detached display objects.
		this.masts = new Mast[0];
		this.timer.onTick.remove(this.tickListener);
		this.timer.setRunning(false);
	}

	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta delta) {
		// Weather changes the wind, so amplitude, tint and timer all refresh; a light-only change
		// just re-tints.
		if (delta.all || delta.weather) {
			this.update();
			return;
		}
		if (delta.light) {
			this.updateLight();
			return;
		}
	}
	
	@Override
	protected void doPlay(boolean value) {
		this.updateTimer();
	}
	

}
