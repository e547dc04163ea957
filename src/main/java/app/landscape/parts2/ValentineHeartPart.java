package app.landscape.parts2;

import rs.lib.mp.display.DisplayObjectContainer;

import yo.lib.gl.effects.valentine.ValentineHeart;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.mp.model.location.moment.Day;

/**
 * The valentine heart (its content holds "light_on", "light_off" and "glow"): shown on St
 * Valentine's day, where ValentineHeart lights it in the dark.
 */
public class ValentineHeartPart extends LandscapePart {
    private ValentineHeart heart;

    public ValentineHeartPart(String name, float distance) {
        super(name);
        setDistance(distance);
    }

    @Override
    protected void doAttach() {
        heart = new ValentineHeart(context, getDistance());
        heart.attach((DisplayObjectContainer) dob);
        updateDay();
    }

    @Override
    protected void doDetach() {
        heart.detach();
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.day) {
            updateDay();
        }
    }

    private void updateDay() {
        dob.setVisible(context.getDay().isHoliday(Day.VALENTINE));
    }
}
