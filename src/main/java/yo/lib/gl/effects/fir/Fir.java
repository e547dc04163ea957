/*
 * Animates a fir tree built from a display container. The constructor sorts the children by name:
 * the first "garland" becomes a Garland, "trunk" is left alone, names starting with "snow" are
 * snow layers, and every other child becomes a FirSpray with a random speed. While playing, the
 * ticker listener swings each spray on a sine curve whose rate and size come from the wind speed.
 * The same wind speed also drives a WindStick's force. updateLight passes color transforms to the
 * trunk, snow, sprays and garland.
 */
package yo.lib.gl.effects.fir;

import java.util.ArrayList;

import kit.core.CloudTiming;
import kit.core.color.ColorSheetUtils;
import core.lib.display.wind.WindStick;
import kit.core.util.RandomUtils;
import core.lib.util.StringUtils;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.math.MathUtils;
import rs.lib.mp.time.Ticker;

import yo.lib.gl.effects.garland.Garland;
import yo.lib.gl.stage.landscape.monitors.NewYearMonitor;

public class Fir {
	private boolean myIsPlay = false;
	private DisplayObjectContainer myContainer;
	private ArrayList<FirSpray> mySprays;
	private Garland myGarland;
	private ArrayList<DisplayObject> mySnows;
	private WindStick myStick;
	private Ticker myTicker;
	private NewYearMonitor myNewYearMonitor;
	/**
	 * All three stay 0 until setWindSpeedMs gets a different value, so the sprays do not swing
	 * before that.
	 */
	private float myWindSpeedMs = 0;
	private float myAmplitudeFactor = 0;
	private float mySpeedFactor = 0;

	public Fir(DisplayObjectContainer container, Ticker ticker, boolean isSnow, NewYearMonitor newYearMonitor) {
		myContainer = container;
		myTicker = ticker;
		myNewYearMonitor = newYearMonitor;
		myStick = new WindStick(container);
		myStick.setName(container.name);
		myStick.setLength(20);
		myStick.setFriction(0.9f);
		myStick.limit = 10;

		mySprays = new ArrayList();
		mySnows = new ArrayList();
		ArrayList<DisplayObject> objects = new ArrayList();

		int n = myContainer.getChildren().size();
		DisplayObject child;
		int i;
		for( i = 0; i < n; i++ ) {
			child = myContainer.getChildAt(i);
			if (child == null) continue;
			if (StringUtils.isEqual(child.name, "garland")) {
				// Only the first "garland" child is wrapped. Any later one is neither a spray nor
				// tracked, and isPlay() is still false at this point.
				if (myGarland == null) {
					myGarland = new Garland((DisplayObjectContainer)child, myTicker);
					myGarland.setNewYearMonitor(newYearMonitor);
					myGarland.setPlay(isPlay());
				}
			} else if (StringUtils.isEqual(child.name, "trunk")) {
				continue;
			} else if (child.name.indexOf("snow") == 0) {
				// Snow layers are hidden when isSnow is false and are then left out of mySnows, so
				// updateLight never tints them.
				child.setVisible(isSnow);
				if (isSnow) {
					mySnows.add(child);
				}
			} else {
				objects.add(child);
			}
		}

		for (i = 0; i < objects.size(); i++) {
			child = objects.get(i);
			FirSpray spray = new FirSpray(this, child, isSnow);
			// A random speed between 0.5 and 1 keeps the sprays from swinging in step.
			float speed = RandomUtils.randomFloat(0.5f, 1);
			spray.speed = speed;
			spray.amplitude = 2;
			mySprays.add(spray);
		}

	}

	private EventListener<Event> tick = new EventListener<Event> () {

		@Override
		public void onEvent(Event event) {
			float dt = myTicker.deltaMs;

			int n = mySprays.size();
			for(int i = 0;i < n; i++) {
				FirSpray spray = mySprays.get(i);
				// The phase advances 0.2 degrees per ms scaled by speed and wind factor, converted
				// to radians and slowed by the cloud time scale. With speed 1, factor 1 and dt 16,
				// that is 3.2 degrees, or about 0.056 rad.
				double angle = spray.speed * mySpeedFactor * dt;
				angle *= 0.2;
				angle = angle * Math.PI / 180;
				angle /= CloudTiming.timeScale;
				spray.phase += angle;
				// The rotation is bounded by amplitude times amplitude factor, so at most ±2 when
				// the wind factor reaches 1.
				double deg = Math.sin(spray.phase) * spray.amplitude * myAmplitudeFactor;
				spray.setRotation((float)deg);
			}
		}
		
	};

	private void updateStickForce() {
		// Force grows with the speed to the power 1.5, and the sign follows the wind direction: 4
		// m/s gives 1.2 × 8 = 9.6, and -4 gives -9.6.
		float f = (float)(1.2f * Math.pow(Math.abs(myWindSpeedMs), 1.5));
		if (myWindSpeedMs < 0) {
			f = -f;
		}
		myStick.setForce(f);
	}

	private void validateTimer() {
		// The stick runs only while the tree is playing and some wind is blowing.
		boolean isActive = myIsPlay && myWindSpeedMs != 0;
		myStick.setPlay(isActive);
	}

	public void dispose() {
		myStick.dispose();
		myStick = null;
		myTicker.onTick.remove(tick);

		if (myGarland != null) {
			myGarland.dispose();
			myGarland = null;
		}

		// The sprays are disposed last, after the stick, the tick listener and the garland are
		// released.
		if (mySprays == null) return;
		int n = mySprays.size();
		for (int i = 0; i < n; i++) {
			FirSpray spray = mySprays.get(i);
			spray.dispose();
		}
		mySprays = null;
	}

	public NewYearMonitor getNewYearMonitor() {
		return myNewYearMonitor;
	}

	public Ticker getTicker() {
		return myTicker;
	}



	public boolean isPlay() {
		return myIsPlay;
	}

	public void setPlay(boolean value) {
		if (myIsPlay == value) return;
		myIsPlay = value;
		validateTimer();
		if (myGarland != null) {
			myGarland.setPlay(value);
		}
		int n = mySprays.size();
		for (int i = 0; i < n; i++) {
			FirSpray spray = mySprays.get(i);
			spray.setPlay(value);
		}
		if (value) {
			// The tick listener is subscribed only while playing, so a stopped tree costs no
			// per-frame work.
			myTicker.onTick.add(tick);
		} else {
			myTicker.onTick.remove(tick);
		}
	}

	public void setWindSpeedMs(float value) {
		if (myWindSpeedMs == value) return;
		myWindSpeedMs = value;
		value = Math.abs(value);
		// Maps the absolute speed from the 2..10 m/s range: 2 m/s gives speed and amplitude
		// factors of 0.1 and 0.2, and 10 m/s gives 1 for both.
		mySpeedFactor = MathUtils.map(value, 2, 10, 0.1f, 1);
		myAmplitudeFactor = MathUtils.map(value, 2, 10, 0.2f, 1);
		validateTimer();
		updateStickForce();
	}

	public void updateLight(float[] firColor, float[] snowColor, float[] garlandColor, boolean isNight) {
		// The trunk is looked up by name on every call, because it is not stored during
		// construction.
		DisplayObject trunk = myContainer.getChildByNameOrNull("trunk");
		ColorSheetUtils.applyColorTransform(trunk, firColor);


		int n = mySnows.size();
		for (int i = 0; i < n; i++ ) {
			DisplayObject snow = mySnows.get(i);
			ColorSheetUtils.applyColorTransform(snow, snowColor);
		}

		n = mySprays.size();
		for (int i = 0; i < n; i++) {
			FirSpray child = mySprays.get(i);
			child.updateLight(firColor, snowColor, garlandColor, isNight);
		}
		if (myGarland != null) {
			myGarland.updateLight(garlandColor, isNight);
		}
	}
}
