/*
 * Builds one animated fir for each of three named holders and keeps their lighting in step with
 * the landscape context and their sway in step with the winter landscape's wind model. doAttach
 * creates the firs, pushes light colors, subscribes to wind changes and applies the current speed.
 * doDetach unsubscribes, disposes each fir and drops the list. Play changes and light, weather or
 * full context changes are forwarded to all firs, so those hooks depend on doAttach having run.
 */
package app.winter.landscape;

import java.util.ArrayList;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.effects.fir.Fir;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.util.DynamicWindModel;

public class FirsPart extends LandscapePart {
    /**
     * Child names looked up in the content container; each needs a matching holder, and this order
     * sets the order of the firs list.
     */
    private static final String[] treeNames = new String[]{"treeSmall", "treeMedium", "treeBig"};
    private ArrayList<Fir> firs;

    /**
     * Three buffers that findColorTransform fills in place on every light update, so no arrays are
     * allocated per change.
     */
    float[] colorTransform = ColorTransformUtils.create();
    float[] lightColorTransform = ColorTransformUtils.create();
    float[] snowColorTransform = ColorTransformUtils.create();

    /**
     * Kept in a field so the very same instance can be removed from onChange in doDetach.
     */
    private EventListener<Object> windListener = (e) -> {
        updateWindSpeed();
    };

    public FirsPart() {
        super("firs");
    }

    protected void doAttach() {
        this.firs = new ArrayList<>();
        // The season is read once here and passed to every Fir constructor.
        boolean winter = this.context.getDay().getSeasonId().equals("winter");

        for(int i = 0; i < treeNames.length; ++i) {
            String name = treeNames[i];
            DisplayObjectContainer holderMc = (DisplayObjectContainer)this.getContentContainer().getChildByNameOrNull(name);
            Fir fir = new Fir(holderMc, this.getContext().ticker30, winter, this.context.newYearMonitor);
            this.firs.add(fir);
            fir.setPlay(this.isPlay());
        }

        this.updateLightColors();
        WinterLandscape landscape = (WinterLandscape)this.getLandscape();
        landscape.getWindModel().onChange.add(this.windListener);
        // Pushes the current speed now, so the firs don't wait for the next onChange event.
        this.updateWindSpeed();
    }

    private void updateLightColors() {
        // All three transforms sample distance 50: the first with no layer name, the others for
        // the light and snow layers.
        this.context.findColorTransform(colorTransform, 50);
        this.context.findColorTransform(lightColorTransform, 50, "light");
        this.context.findColorTransform(snowColorTransform, 50, "snow");
        boolean night = this.context.light.isDarkForHuman();

        for (int i = 0; i < this.firs.size(); i++) {
            this.firs.get(i).updateLight(colorTransform, snowColorTransform, lightColorTransform, night);
        }
    }

    private void updateWindSpeed() {
        WinterLandscape landscape = (WinterLandscape)this.getLandscape();
        DynamicWindModel windModel = landscape.getWindModel();

        for (int i = 0; i < this.firs.size(); i++) {
            (this.firs.get(i)).setWindSpeedMs(windModel.getSpeed());
        }
    }

    protected void doDetach() {
        WinterLandscape landscape = (WinterLandscape)this.getLandscape();
        landscape.getWindModel().onChange.remove(this.windListener);

        for (int i = 0; i < this.firs.size(); i++) {
            (this.firs.get(i)).dispose();
        }

        // After this, doPlay and updateLightColors must not run until the next doAttach, because
        // both iterate this list.
        this.firs = null;
    }

    protected void doPlay(boolean play) {
        for (int i = 0; i < this.firs.size(); i++) {
            this.firs.get(i).setPlay(play);
        }
    }

    protected void doLandscapeContextChange(LandscapeContextDelta d) {
        if (d.all || d.weather || d.light) {
            this.updateLightColors();
        }
    }
}
