/*
 * Actor tied to a LandscapeView whose play state follows the view's LandscapeContext while it is
 * on stage. When added to the stage, it copies the current play flag, subscribes to the context's
 * play-change events and ticks on the context's ticker30. When removed, it stops play,
 * unsubscribes and clears the ticker before calling super.
 */
package yo.lib.gl.stage.landscape;

import core.gl.scene.actor.Actor;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.EventListener;

import moment.model.MomentModelState;

import yo.lib.gl.stage.landscape.context.LandscapeContext;

public class LandscapeActor extends Actor {
	private boolean myIsInsideStageAdded;
	public LandscapeView landscapeView;
	/**
	 * The listener is held in a field so that the same instance added in doStageAdded can be
	 * removed in doStageRemoved.
	 */
	private final EventListener<DataEvent> onStagePlayChange;

	public LandscapeActor(LandscapeView landscapeView, DisplayObject displayObject) {
		super(displayObject);
		this.landscapeView = landscapeView;
		this.onStagePlayChange = new EventListener<DataEvent>() {
			@Override
			public void onEvent(DataEvent e) {
				// Events that arrive after disposal are ignored.
				if (LandscapeActor.this.isDisposed()) {
					return;
				}
				LandscapeActor.this.handleStagePlayChange();
			}
		};
	}
	
	private final void handleStagePlayChange() {
		setPlay(this.landscapeView.getContext().isPlay());
	}
	
	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		// The current flag is copied before subscribing, so the actor starts in the right state
		// even if no change event ever fires.
		setPlay(getContext().isPlay());
		LandscapeContext context = this.landscapeView.getContext();
		context.getOnPlayChange().add(this.onStagePlayChange);
		setTicker(context.ticker30);
	}

	@Override
	protected void doStageRemoved() {
		setPlay(false);
		LandscapeContext context = this.landscapeView.getContext();
		context.getOnPlayChange().remove(this.onStagePlayChange);
		setTicker(null);
		super.doStageRemoved();
	}

	public final LandscapeContext getContext() {
		return this.landscapeView.getContext();
	}

	public final float getLandscapeVectorScale() {
		return this.landscapeView.getVectorScale();
	}

	public MomentModelState getWeather() {
		return this.landscapeView.getContext().getWeather();
	}

}
