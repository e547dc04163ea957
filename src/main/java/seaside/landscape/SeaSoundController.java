/*
 * Drives the seaside ambient sound from landscape context changes. The constructor builds a sound
 * context over the landscape's sound manager and a cricket sound on top of it. start subscribes to
 * context changes and applies current conditions at once. dispose unsubscribes and releases the
 * sound context.
 */
package seaside.landscape;

import rs.lib.mp.audio.SoundManager;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.sound.CricketSoundController;
import yo.lib.sound.UniversalSoundContext;

public class SeaSoundController {
	private LandscapeContext landscapeContext;
	private UniversalSoundContext soundContext;
	private CricketSoundController cricketSound;
	
	public SeaSoundController (LandscapeContext context) {
		this.landscapeContext = context;
		SoundManager manager = context.soundManager;
		this.soundContext = new UniversalSoundContext(manager, context);
		this.cricketSound = new CricketSoundController(soundContext);
	}
	
	private EventListener<Event> listener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// After dispose the sound context is null, so a late event is ignored here instead of
			// being processed.
			if (soundContext == null) {
				return;
			}
			DataEvent deltaEvent = (DataEvent) event;
			LandscapeContextDelta delta = (LandscapeContextDelta) deltaEvent.data;
			boolean isMomentDelta = delta.all || delta.weather;
			
			if (isMomentDelta) {
				updateSounds(); 
				return;
			}
			
			// Without a top-level all or weather flag, only a weather change reported inside the
			// moment model delta triggers an update; other deltas are ignored.
			if (delta.momentModelDelta != null && delta.momentModelDelta.weather) {
				updateSounds();
			}
		}
	};

	private void updateSounds() {
		// The sound context must re-read the landscape first so the cricket controller updates
		// from current values.
		soundContext.readLandscapeContext();
		cricketSound.update();
	}

	public void dispose() {
		landscapeContext.onChange.remove(listener);
		soundContext.dispose();
		soundContext = null;
	}
	
	public void setPlay(boolean value) {
		soundContext.setPlay(value);
	}

	public void start() {
		landscapeContext.onChange.add(listener);
		updateSounds();
	}
}
