/*
 * Keeps a flock of sheep wandering inside an outlined area by moving a shared pivot rectangle
 * toward random target points on the landscape's 30-tick ticker and recolouring all sheep when the
 * landscape light changes. The constructor subscribes to the context's change and tick signals,
 * saturate creates and places the sheep once, and dispose unsubscribes. actorFactory, projector
 * and vectorScale must be set before saturate, which starts the first step and applies the initial
 * light.
 */
package yo.lib.gl.effects.sheep;

import java.util.ArrayList;

import engine.core.Projector;

import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.math.MathUtils;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class SheepFlock {
	public ActorFactory actorFactory;
	/**
	 * Converts outline units to screen units: random points are scaled up by this factor and
	 * divided by it again before the outline test.
	 */
	public float vectorScale = 1;
	private ArrayList<Sheep> mySheeps = new ArrayList<Sheep>();
	private DisplayObjectContainer myContainer;

	private Landscape myLandscape;
	private float[] colorTransform = ColorTransformUtils.create();
	private SheepArea myArea;
	/**
	 * Current walk step: the pivot centre moves by (myStepDx, myStepDy) over myStepLength,
	 * advancing mySpeed units per elapsed millisecond.
	 */
	private float myStepProgress;
	private float myStepLength;
	private float myStepDx;
	private float myStepDy;
	private float mySpeed;
	public Projector projector;
	/**
	 * Square of 100 * vectorScale around the flock's current position; saturate scatters the sheep
	 * inside it.
	 */
	private FloatRect myPivotRect = new FloatRect();
	/**
	 * Reused result point; each randomisePointInsideArea call overwrites it, so callers copy the
	 * coordinates before calling again.
	 */
	private FloatPoint myTempPoint1 = new FloatPoint();
	private FloatRect myTempRect = new FloatRect();
	private FloatPoint myTargetPoint = new FloatPoint();

	public SheepFlock(Landscape landscape, DisplayObjectContainer container, SheepArea area) {
		myLandscape = landscape;
		myContainer = container;
		myArea = area;

		landscape.getContext().onChange.add(onLandscapeContextChange);
		landscape.getContext().ticker30.onTick.add(tick);
	}

	private Sheep createActor() {
		Sheep actor = actorFactory.create();
		return actor;
	}

	public void dispose() {
		int size = mySheeps.size();
		for (int i = 0; i < size; i++) {
			mySheeps.get(i).dispose();
		}
		mySheeps.clear();

		myLandscape.getContext().onChange.remove(onLandscapeContextChange);
		myLandscape.getContext().ticker30.onTick.remove(tick);
		myLandscape = null;
	}

	public SheepArea getArea() {
		return myArea;
	}

	public FloatRect getPivotRect() {
		return myPivotRect;
	}

	/**
	 * Samples points in rect, or in the scaled outline bounds when rect is null, and keeps the
	 * first one the outline contains.
	 */
	public FloatPoint randomisePointInsideArea(FloatRect rect) {
		int i = 0;
		FloatRect r = myArea.outline.getBounds();
		if (rect == null) {
			rect = myTempRect;
			rect.setX(r.getX() * vectorScale);
			rect.setY(r.getY() * vectorScale);
			rect.setWidth(r.getWidth() * vectorScale);
			rect.setHeight(r.getHeight() * vectorScale);
		}

		FloatPoint p = myTempPoint1;
		// try up to 10 random points inside the outline, otherwise fall back to the rect center
		while (i < 10) {
			p.x = (float)(rect.getX() + rect.getWidth() * Math.random());
			p.y = (float)(rect.getY() + rect.getHeight() * Math.random());
			if (myArea.outline.contains(p.x / vectorScale, p.y / vectorScale)) break;
			i += 1;
		}

		// All 10 tries missed, so the rect centre is returned without checking it against the
		// outline.
		if (i == 10) {
			p.x = rect.getX() + rect.getWidth() / 2;
			p.y = rect.getY() + rect.getHeight() / 2;
		}

		return p;
	}

	public void saturate(int count) {
		// A non-empty flock means saturate already ran.
		if(mySheeps.size() != 0) throw new Error("Sheep.saturate() called for the second time");
		FloatPoint p = randomisePointInsideArea(null);

		myPivotRect.setWidth(100 * vectorScale);
		myPivotRect.setHeight(100 * vectorScale);
		myPivotRect.setX(p.x - myPivotRect.getWidth() / 2);
		myPivotRect.setY(p.y - myPivotRect.getHeight() / 2);

		for (int i = 0; i < count; i++) {
			Sheep actor = createActor();
			myContainer.addChild(actor);
			mySheeps.add(actor);
			p = randomisePointInsideArea(myPivotRect);
			actor.setScreenX(p.x);
			// Screen y is converted to world depth through the sheep's own projector before the
			// z-order is updated.
			actor.setWorldZ(actor.getProjector().project(p.y));
			actor.updateZOrder();
			actor.start();
		}

		// Picks an index in 0..size-1 for the single grey sheep.
		int sheepToColor = (int)(mySheeps.size() * Math.random());
		mySheeps.get(sheepToColor).color = 0x555555;

		startNextStep();
		reflectLight();
	}

	private EventListener onLandscapeContextChange = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			LandscapeContextDelta lcd = (LandscapeContextDelta)((DataEvent)event).data;
			// Only changes that flag all or light affect the sheep colour.
			if (lcd.all || lcd.light) reflectLight();
		}
	};

	private EventListener tick = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			float elapsed = myLandscape.getContext().ticker30.deltaMs;
			float delta =  elapsed * mySpeed;
			// Fraction of the step covered this tick; for example, 33 ms at speed 0.001 gives
			// 0.033 units, which is 0.033 / 50 of a 50-unit step, so the pivot moves that share of
			// dx and dy.
			float progress = delta / myStepLength;
			myStepProgress += delta;
			// Once the accumulated distance passes the step length, a new target is chosen instead
			// of moving further.
			if (myStepProgress > myStepLength) {
				onStepFinish();
			} else {
				myPivotRect.setX(myPivotRect.getX() + progress * myStepDx);
				myPivotRect.setY(myPivotRect.getY() + progress * myStepDy);
			}
		}
	};

	private void onStepFinish () {
		mySpeed = 0;
		myStepProgress = 0;
		myStepLength = 0;
		startNextStep();
	}

	private void reflectLight () {
		float centerY = myPivotRect.getY() + myPivotRect.getHeight() / 2;
		// The colour transform is looked up at the projected depth of the pivot centre, so the
		// whole flock shares one tint.
		float p = projector.project(centerY);
		float[] colorTransform = this.colorTransform;
		myLandscape.getContext().findColorTransform(colorTransform, p);

		// Maps sun altitude from the range -5..2 to 0..1; for example, an altitude of -1.5 gives
		// 0.5.
		p = MathUtils.map((float)myLandscape.getContext().getAstro().position.sun.altitude, -5, 2, 0, 1);

		int l = mySheeps.size();
		for (int i = 0; i < l; i++) {
			mySheeps.get(i).updateLight(colorTransform, p);
		}
	}

	private void startNextStep () {
		float x0 = myPivotRect.getX() + myPivotRect.getWidth() / 2;
		float y0 = myPivotRect.getY() + myPivotRect.getHeight() / 2;
		FloatPoint newPoint = randomisePointInsideArea(null);
		myTargetPoint.x = newPoint.x;
		myTargetPoint.y = newPoint.y;

		float x1 = myTargetPoint.x;
		float y1 = myTargetPoint.y;

		mySpeed = 0.001f * vectorScale;

		myStepDx = x1 - x0;
		myStepDy = y1 - y0;

		// Euclidean distance from the pivot centre to the new target; tick compares accumulated
		// travel against it.
		myStepLength = (float) Math.sqrt(myStepDx * myStepDx + myStepDy * myStepDy);

		myStepProgress = 0;
	}

	public interface ActorFactory {
		public Sheep create();
	}

}
