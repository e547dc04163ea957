/*
 * Shows one egg from the egg hunt as a tappable landscape sprite, built from the shared
 * "EasterEggSymbol" and tinted from its Egg's colors. It listens to two sources: the Egg's
 * onChange re-evaluates visibility (hidden once found or when the context's haveFun() is false),
 * and the landscape context's onChange re-applies lighting. A tap marks the egg found, hides the
 * sprite and plays a bell sound panned to its screen position. doDispose detaches both listeners
 * and the tap listener.
 */
package yo.lib.gl.effects.eggHunt;

import app.device.display.ScreenInfo;
import core.lib.display.interaction.TapListener;

import rs.lib.mp.audio.SoundPool2;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.TapEvent;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import app.weather.App;

import yo.lib.gl.stage.landscape.LandscapeActor;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class EggActor extends LandscapeActor {
	private Egg myEgg;
	private DisplayObject myColorLayer;
	private DisplayObject mySpots;
	private DisplayObject myOutline;

	private EventListener<Event> onEggChange = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			EggActor.this.setVisible(!EggActor.this.myEgg.isFound() && EggActor.this.landscapeView.getContext().haveFun());
		}
	};

	private EventListener<Event> onLandscapeContextChange = (Event event) -> {
		if (EggActor.this.isDisposed()) {
			return;
		}

		// The context dispatches a DataEvent whose data is a LandscapeContextDelta; only
		// light-related or full changes need a new color transform.
		LandscapeContextDelta delta = (LandscapeContextDelta)((DataEvent)event).data;
		if (delta.all || delta.light) {
			updateLight();
		}
	};

	public EggActor(Egg egg, LandscapeView landscapeView) {
		super(landscapeView, App.getCurrent().getTexturesRepo().landscapeShareTask.spriteTree.getSymbol("EasterEggSymbol"));
		myEgg = egg;
		name = "egg";
		autodispose = true;

		// The hit area is 30% of a density-scaled 160 px box, e.g. density 2 gives 320 and p = 96.
		float size = ScreenInfo.density * 160;
		int p = (int)(size * 0.3f);
		autoSizeAndHitArea(p, p);

		egg.onChange.add(onEggChange);
		// The symbol must contain children named "colorLayer", "spots" and "outline", because each
		// lookup is used without a null check.
		myColorLayer = getContainer().getChildByNameOrNull("colorLayer");
		myColorLayer.setColorLight(egg.color);
		mySpots = getContainer().getChildByNameOrNull("spots");
		mySpots.setVisible(egg.spotsVisible);
		mySpots.setColorLight(egg.spotColor);
		
		myOutline = getContainer().getChildByNameOrNull("outline");
		myOutline.setVisible(false);

		LandscapeContext c = landscapeView.getContext();
		setVisible(!egg.isFound() && c.haveFun());

		// Field initializers run before this constructor body, so onTap and myTapListener already
		// exist here even though they are declared at the end of the class.
		myTapListener.attach(this, onTap);
		setInteractive(true);

		c.onChange.add(onLandscapeContextChange);
	}

	@Override
	protected void doAdded() {
		super.doAdded();
		// Applies the landscape's current light as soon as the actor is attached, rather than
		// waiting for the next light change.
		updateLight();
	}

	@Override
	protected void doDispose() {
		myEgg.onChange.remove(onEggChange);
		myTapListener.dispose();
		myTapListener = null;
		LandscapeContext c = landscapeView.getContext();
		c.onChange.remove(onLandscapeContextChange);

		myEgg = null;
		super.doDispose();
	}

	protected void makeTapSound() {
		if (landscapeView == null) return;
		SoundPool2 soundPool = landscapeView.getContext().getSoundPool();
		if (soundPool == null) return;
		// The third argument maps screen x to the range -1..1: x 250 in a 1000-wide view gives
		// -0.5, and the right edge gives 1.
		soundPool.play("yolib/bike_bell-01", 0.2f, getScreenX() / landscapeView.getWidth() * 2 - 1, 0);
	}

	/**
	 * Converts a point given in unscaled landscape vector units into barContainer's space: scale
	 * it, lift it to global through the land's display object, then bring it down into
	 * barContainer. The same FloatPoint is reused for each conversion.
	 */
	public void setLandscapeVectorCoordinates(DisplayObjectContainer barContainer, float lx, float y) {
		float s = getLandscapeVectorScale();
		FloatPoint p = new FloatPoint(lx * s, y * s);
		landscapeView.land.dob.localToGlobal(p, p);
		barContainer.globalToLocal(p, p);
		setWorldX(p.x);
		setWorldY(p.y);
	}

	public void setOutlineVisible (boolean visible) {
		myOutline.setVisible(visible);
	}

	protected void updateLight() {
		if (landscapeView == null) return;

		// The context fills the requested transform buffer for this actor's distance, and
		// applyColorTransform then pushes it to the display.
		float[] dst = requestColorTransform();

		landscapeView.getContext().findColorTransform(dst, distance);

		applyColorTransform();
	}


	private TapListener.Handler onTap = new TapListener.Handler() {

		@Override
		public void handle(TapEvent event) {
			// The sprite is hidden right away as well, so it disappears even before the Egg's
			// change event reaches onEggChange.
			myEgg.setFound(true);
			setVisible(false);
			makeTapSound();
		}
	};

	private TapListener myTapListener = new TapListener();
}
