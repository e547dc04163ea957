/*
 * Builds a PhoneInspector on request over the given holder's moment model, named background,
 * non-interactive and with the crumb bar hidden, and keeps it for later lookup. getInspector
 * returns null until createInspector has run, and each createInspector call replaces the kept
 * instance.
 */
package yo.wallpaper.view;

import yo.host.config.HostConfig;
import yo.lib.gl.ui.inspector.phone.PhoneInspector;
import yo.lib.mp.model.location.moment.MomentModel;
import yo.wallpaper.model.MomentModelHolder;

public class BackgroundInspectorController {

	private MomentModelHolder momentHolder;
	private PhoneInspector inspector;

	public BackgroundInspectorController(MomentModelHolder momentHolder) {
		this.momentHolder = momentHolder;
	}
	
	public PhoneInspector createInspector() {
		MomentModel momentModel = momentHolder.getMomentModel();
		inspector = new PhoneInspector(momentModel);
		inspector.name = "background";
		inspector.allowClip = HostConfig.allowClip;
		inspector.setInteractive(false);
		inspector.setCrumbBarVisible(false);
		return inspector;
	}
	

	public PhoneInspector getInspector() {
		return inspector;
	}

}
