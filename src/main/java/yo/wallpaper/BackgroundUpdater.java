/*
 * Redraws the wallpaper whenever the moment model reports a change, but only while listening is
 * on. setListening adds or removes one shared listener on the model's onChange and ignores a call
 * that repeats the current value, so the listener is never added twice. stopListening is shorthand
 * for setListening(false).
 */
package yo.wallpaper;

import rs.lib.mp.Logger;

import yo.lib.mp.model.location.moment.MomentModel;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.thread.ThreadManager;

public class BackgroundUpdater {
	
	private WallpaperController engine;
	private EventListener<Event> momentListener = new EventListener<Event>() {
		public void onEvent(Event e) {
			onMomentModelChange();
		}
	};
	private boolean listening = false;

	public BackgroundUpdater(WallpaperController engine) {
		this.engine = engine;
	}
	
	public void stopListening() {
		setListening(false);
	}
	
	public void setListening(boolean value) {
		if (this.listening == value)
			return;
		
		this.listening = value;
		
		MomentModel momentModel = engine.getEngine().getMomentModelHolder().getMomentModel();
		if (!value)
			momentModel.onChange.remove(this.momentListener);
		else
			momentModel.onChange.add(this.momentListener);
		
	}
	
	private void onMomentModelChange() {
		Logger.log("BackgroundUpdate.onMomentModelChange()");
		// The GL thread queue is flushed before the render request.
		engine.getEngine().getGlThreadController().getQueue().flush();
		engine.getEngine().glView.requestRender();
	}
}
