/*
 * Shows the current location's name as a text label whenever the location changes, and hides it
 * again with a one-shot timer. The location listener and the timer listener are registered in the
 * constructor. Both are removed in doDispose, which also disposes the timer.
 */
package yo.wallpaper.view;

import core.gl.display.text.TextField;
import lib.core.gl.ui.UiContainer;
import lib.core.gl.ui.style.SimpleStyle;
import lib.core.gl.ui.style.Style;
import core.lib.util.StringUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.mp.ui.style.UiManager;
import yo.lib.mp.model.location.Location;

public class LocationInfoView extends UiContainer {
	private BaseWallpaperView screen;
	public TextField infoText;
	private Timer timer;
	private EventListener locationListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			Location location = screen.engine.getModelHolder().getLocation();
            location.getId();
			// Once the stage renderer is disposed, events return here, so late events touch no
			// display objects.
			if(getStage().getRenderer().isDisposed()) return;

			if (location.getInfo() == null) {
				throw new RuntimeException("locataion.getInfo() is null, id=" + location.getId() + ", resolvedId=" + location.getResolvedId());
			}
			String text = location.getInfo().getName();
			// Only a changed name re-shows the label, recolors it and restarts the timer. The
			// screen is invalidated on every event regardless.
			if (!StringUtils.isEqual(infoText.getText(), text))  {
				infoText.setText(text);
				infoText.setVisible(true);
				updateColor();
				invalidate();
				timer.reset();
				timer.start();
			}
			screen.invalidate();
		}
	};
	private EventListener timerListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event event) {
			infoText.setVisible(false);
		}
	};

	public LocationInfoView(BaseWallpaperView screen) {
		super(createStyle());

		this.screen = screen;

		infoText = new TextField(screen.getStage().getUiManager().getFontManager().getMediumFontStyle());
		infoText.setText("");
		addChild(infoText);

		// hides the text once, 2 seconds after it was shown
		timer = new Timer(2000L, 1);
		timer.onTick.add(timerListener);

		screen.engine.getModelHolder().getLocation().onChange.add(locationListener);
	}
	
	private static Style createStyle() {
		SimpleStyle style = new SimpleStyle();
		return style;
	}

	private void updateColor() {
		// Returns without recoloring while the view has no stage. Colors come from the UiManager's
		// "color" and "alpha" entries.
		if (getStage() == null) return;
		UiManager colors = getStage().getUiManager();
		int color = colors.getInt("color");
		float alpha = colors.getFloat("alpha");
		infoText.setColor(color);
		infoText.setAlpha(alpha);
	}

	@Override
	protected void doDispose() {
		screen.engine.getModelHolder().getLocation().onChange.remove(locationListener);
		timer.onTick.remove(timerListener);
		timer.dispose();
		timer = null;
	}

}
