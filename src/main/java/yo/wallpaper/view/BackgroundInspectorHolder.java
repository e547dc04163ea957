/*
 * Builds a non-interactive "background" inspector over the given holder's moment model when asked,
 * and keeps the most recent one for later lookup.
 */
package yo.wallpaper.view;

import yo.host.config.HostConfig;
import yo.lib.gl.ui.inspector.classic.ClassicInspector;
import yo.wallpaper.model.MomentModelHolder;

public class BackgroundInspectorHolder {
	private ClassicInspector inspector;
	private MomentModelHolder host;

	public BackgroundInspectorHolder(MomentModelHolder host) {
		this.host = host;
	}
	
	public ClassicInspector createInspector() {
		inspector = new ClassicInspector(host.getMomentModel());
		inspector.name = "background";
		inspector.allowClip = HostConfig.allowClip;
		inspector.setInteractive(false);
		return inspector;
	}
	
	/**
	 * Null until createInspector has run.
	 */
	public ClassicInspector getInspector() {
		return inspector;
	}
}
