/*
 * A landscape panel for the wallpaper that switches to compact mode unless the runtime fullPanel
 * flag is set.
 */
package yo.wallpaper.view;

import rs.lib.mp.RuntimeFlags;

import yo.app.view.landscape.LandscapePanel;
import yo.lib.gl.stage.YoStage;

public class WallpaperPanel extends LandscapePanel {

	public WallpaperPanel(YoStage stage) {
		super(stage);
		if (!RuntimeFlags.fullPanel)
			this.compact = true;
	}

}
