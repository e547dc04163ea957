package yo.lib.gl.ui.inspector.phone;

import java.util.ArrayList;

import yo.lib.gl.ui.inspector.classic.ClassicInspector;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * The inspector laid out for a phone: the width its holder gives it, and the place on a crumb bar
 * above the weather lines, which may be hidden.
 */
public class PhoneInspector extends ClassicInspector {
    private boolean crumbBarVisible = true;

    public PhoneInspector(MomentModel model) {
        super(model);
    }

    public void setCrumbBarVisible(boolean visible) {
        if (crumbBarVisible == visible) {
            return;
        }
        crumbBarVisible = visible;
        invalidate();
    }

    @Override
    protected ArrayList<String> getTexts() {
        ArrayList<String> texts = super.getTexts();
        if (!crumbBarVisible) {
            texts.remove(0);
        }
        return texts;
    }
}
